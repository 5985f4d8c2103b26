/*
 * Supplies what a validation request needs: the app's name, its installed version code, the server
 * URL and a fixed user agent. Subclasses must implement getApplicationName and can override the
 * protected getters to change the request. The constructor and getIntent pack these values as form
 * parameters.
 */
package seltedor.seatech.customproject.validation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

abstract public class SMValidationModel {
	private static final String URL = "http://api.validation.example/check/index.php/validation";
	
	private Context context;
	private Intent intent;
	private Bundle params;
	
	public SMValidationModel(Context context) {
		this.context = context;		
		
		// context is assigned first because getVersion reads the package manager through it.
		params = new Bundle();
		params.putString("ver", this.getVersion());
		params.putString("appname", this.getApplicationPremiumName());
	}
	
	public Context getContext() {
		return context;
	}

	protected abstract String getApplicationName();
	
	public String getApplicationPremiumName() {
		// Returns a fixed slice of a constant, so the value depends on neither the context nor
		// getApplicationName.
		return "seltedor.seatech.hades_fashionable".substring(15);
	}
	
	protected String getUrl() {
		return URL;
	}
	
	protected String getUserAgent() {
		return "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/536.11 (KHTML, like Gecko) Chrome/20.0.1132.57 Safari/536.11";
	}
	
	protected String getVersion()
	{		
		String version = "0";
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Gives the versionCode as decimal text; the version stays "0" if the package is not
			// found.
			version = String.valueOf(pInfo.versionCode);
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
	}
	
	protected Intent onCreateIntent() {
		Intent tempIntent = new Intent();
		
		tempIntent.putExtra("url", this.getUrl());
		tempIntent.putExtra("useragent", this.getUserAgent());
		
		return tempIntent;
	}
	
	Intent getIntent() {
		if (this.intent == null) {
			this.intent = this.onCreateIntent();
		}
		
		this.intent.putExtra("params", params);
		
		return this.intent;
	}
}
