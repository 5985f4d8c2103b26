/*
 * Runs one validation POST per intent on the IntentService worker thread. Each key of the "params"
 * bundle becomes a form field, and the "url" and "useragent" extras set the target and the header.
 * A 200 reply is stored as the "data" string under the same preferences key the engine reads. The
 * caller's Messenger receives "1" whether the call succeeded or failed.
 */
package seltedor.seatech.customproject.validation;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SMValidationService extends IntentService {
	private Messenger localMessenger;
	/**
	 * Reset at the start of each intent, because one service instance handles queued intents one
	 * after another.
	 */
	private Exception iError;
	private HttpClient httpClient;
	
	public SMValidationService() {
		super("SM Validation Engine for Android");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		iError = null;
		Bundle bundle = intent.getExtras();
		localMessenger = (Messenger) bundle.get("messenger");
		
		HttpUriRequest request = new HttpPost(intent.getStringExtra("url"));
		request.addHeader("User-Agent", intent.getStringExtra("useragent"));
		Log.d("SMValidation - URL", intent.getStringExtra("url"));
		Log.d("SMValidation", " - USER-AGENT " + intent.getStringExtra("useragent"));
		
		List<NameValuePair> nameValuePairs = null;
		HttpEntity inputEntity = null;
		Bundle params = intent.getBundleExtra("params");
		
		try {
			nameValuePairs = new ArrayList<NameValuePair>(2);
			// Each key in params becomes one form field, with its value read as a string.
			Iterator<String> itr = params.keySet().iterator(); 
			while (itr.hasNext()) {
				String key = itr.next();
				nameValuePairs.add(new BasicNameValuePair(key, params.getString(key)));
				Log.d("HTTP SMValidation - " + key, params.getString(key));
			}
			inputEntity = new UrlEncodedFormEntity(nameValuePairs);
		} catch (Exception e1) {
			// An encoding failure is recorded, but the request is still sent without a body; the
			// recorded error then makes the result count as failed.
			iError = e1;
		}
		
		if (inputEntity != null) {
			((HttpPost) request).setEntity(inputEntity);
		}

		InputStream iss = null;
		boolean issOpened = false;
		ByteArrayOutputStream oss = null;
		boolean ossOpened = false;
		
		byte[] result = null;

		try {
			httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			String reason = response.getStatusLine().getReasonPhrase();

			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				iss = entity.getContent();
				issOpened = true;

				byte[] buffer = new byte[2 * 1024];
				oss = new ByteArrayOutputStream();
				ossOpened = true;

				int size = 0;
				while ((size = iss.read(buffer)) != -1) {
					oss.write(buffer, 0, size);
				}

				result = oss.toByteArray();
			} else {
				// A status other than 200 becomes an HttpException carrying the reason phrase.
				iError = new HttpException(reason);
			}
		} catch (ClientProtocolException e) {
			iError = e;
		} catch (IOException e) {
			iError = e;
		} catch (Exception e) {
			iError = e;
		} finally {
			if (ossOpened) {
				try {
					oss.close();
				} catch (IOException ignored) {

				}
			}

			if (issOpened) {
				try {
					iss.close();
				} catch (IOException ignored) {

				}
			}

			// Shuts down the client's connection pool after each request.
			httpClient.getConnectionManager().shutdown();
		}

		// A recorded error takes priority over a body, so nothing is cached and the caller is
		// still told "1".
		if (iError != null) {
			Log.e("SM VALIDATION SERVICE", "failed : " + iError.getMessage());
			iError.printStackTrace();
			this.sendMessage("1");
		} 
		else if (result != null) {
			String data = new String(result);
			
			Log.d("SM VALIDATION SERVICE", "success : " + data);
			
			// The key is built from the appname parameter so that it matches the engine's
			// "sm_validation:" lookup.
			SharedPreferences preferences = this.getSharedPreferences("sm_validation:" + params.get("appname"), MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("data", data);
			editor.commit();
			
			this.sendMessage("1");
		}
	}
	
	/**
	 * Does nothing without a messenger; a RemoteException, which is thrown when the target's
	 * process has died, is only printed.
	 */
	private void sendMessage(String stringMsg) {
		if (localMessenger != null) {
			Message msg = Message.obtain();
			
			Bundle bundle = new Bundle();
			bundle.putString("msg", stringMsg);
			msg.setData(bundle);
			
			try {
				localMessenger.send(msg);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
