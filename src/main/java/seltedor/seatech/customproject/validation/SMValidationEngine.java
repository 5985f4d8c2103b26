/*
 * Checks whether the app may run by reading a JSON verdict ("message", "link", "curr ver",
 * "status") cached in SharedPreferences under "sm_validation:" plus the model's premium name, and
 * turning it into one of four status codes. validate() reads that cache and tells the listener
 * doneValidating. showNotification() then acts on the status, either calling onFinish or showing a
 * blocking alert. Fresh verdicts come from fetch(), an AsyncTask that shows a progress dialog and
 * posts to the server, or from requestFetchInBackground(), which hands the request to
 * SMValidationService. Both write the raw JSON back under the same preferences key for the next
 * validate() call.
 */
package seltedor.seatech.customproject.validation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SMValidationEngine {
	
	/**
	 * Codes match the integer "status" field of the server JSON; any other value matches no case
	 * in showNotification, which then does nothing.
	 */
	static public final int APP_ACTIVE = 1, APP_INACTIVE = 2, APP_FORCE_UPDATE = 3, APP_OPTIONAL_UPDATE = 4;
	private Context context;
	private ProgressDialog progressDialog;
	private ValidationListener _listener;
	private SMValidationModel _model;
	/**
	 * The link and message are filled from the JSON "link" and "message" fields. They keep earlier
	 * values on this instance when a later reply omits the field, and stay null if no reply had
	 * them.
	 */
	private String _validationDownloadUrl = null;
	/**
	 * Defaults to active, so with no cached data showNotification goes straight to onFinish.
	 */
	private int _validationStatus = APP_ACTIVE;
	private String validationMessage = null;
	/**
	 * Static so that stopEngine can reach the last service intent started by any caller; each
	 * requestFetchInBackground call overwrites it.
	 */
	private static Intent intentService;
	
	/**
	 * doneValidating fires once the status is known or could not be read; onFinish fires when the
	 * app may go on, from showNotification or from the optional-update No button.
	 */
	public interface ValidationListener {
		public void doneValidating(SMValidationEngine engine);
		public void onFinish(SMValidationEngine engine);
	}
	
	public interface RequestFetchInterface {
		public void onFinished();
	}
	
	/**
	 * Sends appname and ver to SMValidationService, which posts them and stores the reply; the
	 * callback runs when the service reports back.
	 */
	static public void requestFetchInBackground(Context context, SMValidationModel model, final RequestFetchInterface callback) {
		Bundle params = new Bundle();
		params.putString("appname", model.getApplicationPremiumName());
		params.putString("ver", model.getVersion());
		
		// A Handler built without a Looper argument binds to the calling thread's Looper, so this
		// must be called from a thread that has one, and the callback then runs on that thread.
		Handler localHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// The service sends "1" after both success and failure, so onFinished means the
				// attempt ended, not that new data was saved.
				if (msg.getData().getString("msg").equals("1")) {
					callback.onFinished();
				} else {
					super.handleMessage(msg);
				}
			}
			
		};
		
		intentService = new Intent(context, SMValidationService.class);
		intentService.putExtra("url", model.getUrl());
		intentService.putExtra("useragent", model.getUserAgent());
		intentService.putExtra("params", params);
		// The Messenger lets the service post back into localHandler from its worker thread.
		intentService.putExtra("messenger", new Messenger(localHandler));
		context.startService(intentService);
	}
	
	/**
	 * Only the latest started intent is held, so earlier ones cannot be stopped here; if none was
	 * started this does nothing.
	 */
	static public void stopEngine(Context context) {
		if (intentService != null) {
			context.stopService(intentService);
		}
	}
	
	public SMValidationEngine(Context context) {
        this.context = context;
	}

	public Context getContext() {
		return this.context;
	}
	
	public SMValidationModel getModel() {
		return _model;
	}
	
	public int getValidationStatus() {
		return _validationStatus;
	}
	
	/**
	 * Call after doneValidating; it acts on the status, message and link set by validate or
	 * onFinishValidating.
	 */
	public void showNotification() {
		switch (_validationStatus) {
		case APP_ACTIVE:
			if (this._listener != null) {
				this._listener.onFinish(this);
			}
			break;
			
		case APP_INACTIVE:
			this.onHandleNotAllowedToRun(validationMessage);
			break;
			
		case APP_FORCE_UPDATE:
			this.onHandleForceUpdate(validationMessage, _validationDownloadUrl);
			break;
			
		case APP_OPTIONAL_UPDATE:
			this.onHandleOptionalUpdate(validationMessage, _validationDownloadUrl);
			break;
		}
	}
	
	/**
	 * Decides from the cached JSON. The network is used only for an inactive or force-update
	 * verdict, and an inactive verdict leaves doneValidating to the result of fetch.
	 */
	public void validate(SMValidationModel model, ValidationListener listener) {
		this._model = model;
		this._listener = listener;
		
		// SMValidationService and onFinishValidating write this same key, so the cache is shared
		// by all three paths.
		SharedPreferences preferences = this.getContext().getSharedPreferences("sm_validation:" + model.getApplicationPremiumName(), Context.MODE_PRIVATE);
		String dataString = preferences.getString("data", null);
		
		if (dataString != null) {
			System.out.println("BALIKAN JSON : " + dataString);
			try {
				JSONObject jsonObject = new JSONObject(dataString);
				// "curr ver" is the server's newest version; localVersion is the installed
				// versionCode as text.
				String currentVersion = null, localVersion = model.getVersion();
				
				if (!jsonObject.isNull("message")) {
					validationMessage = jsonObject.getString("message");
				}
				
				if (!jsonObject.isNull("link")) {
					_validationDownloadUrl = jsonObject.getString("link");
				}
				
				if (!jsonObject.isNull("curr ver")) {
					currentVersion = jsonObject.getString("curr ver");
				}
				
				if (!jsonObject.isNull("status")) {
					_validationStatus = jsonObject.getInt("status");
					
					System.out.println("LOCAL : " + localVersion);
					System.out.println("CURRENT : " + currentVersion);
					if (currentVersion != null) {
						System.out.println("LOCAL COMPARE CURRENT : " + localVersion.compareTo(currentVersion));
						System.out.println("CURRENT COMPARE LOCAL : " + currentVersion.compareTo(localVersion));
					}
					
					// An inactive verdict is checked again online instead of being taken from the
					// cache; fetch replaces the status with the server's answer.
					if (_validationStatus == APP_INACTIVE) {
						System.out.println("APPLICATION INACTIVE");
						this.fetch();
					}
					else if ((_validationStatus != APP_ACTIVE) && (currentVersion != null) && (compareVersions(localVersion, currentVersion) > -1)) {
						// A stale update verdict is cleared once the installed version reaches the
						// server's. For example, local "12" against current "11" gives 1, which is
						// above -1, so the status becomes active. compareVersions can return any
						// negative number, so "> -1" means "not lower".
						_validationStatus = APP_ACTIVE;
						
						if (_listener != null) {
							_listener.doneValidating(this);
						}
					}
					else if (_validationStatus == APP_FORCE_UPDATE) {
						System.out.println("APPLICATION FORCE UPDATE");
						// Refreshes the cache in the background for the next start, while this run
						// reports the cached force-update verdict at once; the empty callback
						// ignores completion.
						requestFetchInBackground(this.getContext(), this._model, new RequestFetchInterface() { 
							@Override
							public void onFinished() {
							}
						});
						
						if (_listener != null) {
							_listener.doneValidating(this);
						}
					}
					else {
						// Covers an optional update with a lower local version, an active status,
						// and unknown codes.
						if (_listener != null) {
							_listener.doneValidating(this);
						}
					}
				}
				else {
					// With no "status" field the defaults stand, which means active unless an
					// earlier call on this instance set something else.
					if (_listener != null) {
						_listener.doneValidating(this);
					}
				}
			} catch (JSONException e) {
				// Unparseable cached text still ends validation, with whatever status the fields
				// already held.
				System.out.println("PARSE VALIDATION DATA FAILED : " + e.toString());
				if (_listener != null) {
					_listener.doneValidating(this);
				}
			}
		}
		else {
			if (_listener != null) {
				_listener.doneValidating(this);
			}
		}
	}
	
	/**
	 * Compares two versions part by part, each part as a number: "2.10" is above "2.9", "100" above "13".
	 */
	private static int compareVersions(String first, String second) {
		// Splits on literal dots; a version with no dot is one part.
		String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
		// Loops over the longer list, and a missing part reads as "0", so "1" equals "1.0".
		for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
			// Leading zeros are dropped but one character is kept: "007" becomes "7" and "000"
			// becomes "0".
			String firstPart = i < firstParts.length ? firstParts[i].replaceFirst("^0+(?=.)", "") : "0";
			String secondPart = i < secondParts.length ? secondParts[i].replaceFirst("^0+(?=.)", "") : "0";
			// Without leading zeros, a longer digit string is the larger number, so length decides
			// first: "10" against "9" returns 1.
			if (firstPart.length() != secondPart.length()) {
				return firstPart.length() - secondPart.length();
			}
			// At equal length, character order matches numeric order for digits. The result is a
			// difference, not only -1, 0 or 1.
			if (firstPart.compareTo(secondPart) != 0) {
				return firstPart.compareTo(secondPart);
			}
		}
		return 0;
	}

	/**
	 * Finishes the host in the same way as Cancel in the failure dialog.
	 */
	protected void onCancelValidating() {
		this.exit();
	}

	/**
	 * Shown when fetch fails. Refresh runs fetch again and Cancel finishes the host; the dialog
	 * cannot be dismissed any other way, so the listener hears nothing until a fetch succeeds.
	 */
	protected void onFailedValidating(String errorMessage) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		
		builder.setMessage(errorMessage);
		builder.setPositiveButton("Refresh", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{           
				SMValidationEngine.this.fetch();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{                    	
				SMValidationEngine.this.exit();
			}
		});
		builder.setCancelable(false);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs on the UI thread with the POST body. The body is stored only after it parses as JSON,
	 * so a reply that fails to parse is not cached here.
	 */
	protected void onFinishValidating(byte[] data) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Decodes the bytes with the platform default charset.
		String jsonString = new String(data);

		try {
			JSONObject object = new JSONObject(jsonString);
			
			Log.d("sm validation", "success : " + data);

			SharedPreferences preferences = this.getContext().getSharedPreferences("sm_validation:" + _model.getApplicationPremiumName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("data", jsonString);
			editor.commit();
			
			if (!object.isNull("message")) {
				validationMessage = object.getString("message");
			}
			
			if (!object.isNull("link")) {
				_validationDownloadUrl = object.getString("link");
			}
			
			if (!object.isNull("status")) {
				_validationStatus = object.getInt("status");
				
				// doneValidating comes before the background refresh below starts.
				if (_listener != null) {
					_listener.doneValidating(this);
				}
				
				// A force-update reply also triggers a background refresh through the service.
				if (_validationStatus == APP_FORCE_UPDATE) {
					System.out.println("APPLICATION FORCE UPDATE");
					requestFetchInBackground(this.getContext(), this._model, new RequestFetchInterface() {
						@Override
						public void onFinished() {
						}
					});
				}
			}
		} 
		catch (JSONException e) {
			System.out.println("PARSE VALIDATION DATA FAILED : " + e.toString());
			if (_listener != null) {
				_listener.doneValidating(this);
			}
		}
	}

	/**
	 * Not cancelable: Update opens the stored download link with ACTION_VIEW as a browsable intent
	 * and then finishes the host, and Exit only finishes it.
	 */
	protected void onHandleForceUpdate(String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		
		builder.setMessage(message);
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{           
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_validationDownloadUrl));   
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				SMValidationEngine.this.getContext().startActivity(intent);
				
				SMValidationEngine.this.exit();
			}
		});
		builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{   
				SMValidationEngine.this.exit();
			}
		});
		builder.setCancelable(false);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Has only an Exit button and cannot be cancelled, so the host cannot go on from here.
	 */
	protected void onHandleNotAllowedToRun(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		
		builder.setMessage(message);
		builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{                    	
				SMValidationEngine.this.exit();
			}
		});
		builder.setCancelable(false);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Yes opens the download link and finishes the host; No lets the app go on through onFinish.
	 */
	protected void onHandleOptionalUpdate(String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		
		builder.setMessage(message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{           
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_validationDownloadUrl));  
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				SMValidationEngine.this.getContext().startActivity(intent);
				
				SMValidationEngine.this.exit();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{   
				if (SMValidationEngine.this._listener != null) {
					SMValidationEngine.this._listener.onFinish(SMValidationEngine.this);
				}
			}
		});
		builder.setCancelable(false);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows an indeterminate dialog that cannot be cancelled; onFinishValidating or
	 * onFailedValidating closes it.
	 */
	protected void onStartValidating() {
		this.progressDialog = ProgressDialog.show(this.getContext(), null, "Loading ...", true, false);
	}
	
	/**
	 * Finishes an Activity host or stops a Service host; any other Context is left running.
	 */
	private void exit() {
		if (this.getContext() instanceof Activity) {
			((Activity) this.getContext()).finish();
		}
		else if (this.getContext() instanceof Service) {
			((Service) this.getContext()).stopSelf();
		}
	}
	
    private void fetch() {
		// Sends the same form POST as SMValidationService, but on an AsyncTask, so the result
		// comes back to this engine's callbacks on the UI thread.
		AsyncTask<String, Object, Object> task = new AsyncTask<String, Object, Object>() {
			@Override
			protected Object doInBackground(String... params) {
				// The order of the arguments must match the execute call at the end of fetch.
				String url = params[0];
				String useragent = params[1];
				String appName = params[2];
				String version = params[3];

				HttpUriRequest request = new HttpPost(url);
				request.addHeader("User-Agent", useragent);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("appname", appName));
				nameValuePairs.add(new BasicNameValuePair("ver", version));
				HttpEntity inputEntity = null;
				try {
					inputEntity = new UrlEncodedFormEntity(nameValuePairs);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					// Returning the exception makes onPostExecute show the failure dialog.
					return e1;
				}
				
				if (inputEntity != null) {
					((HttpPost) request).setEntity(inputEntity);
				}

				InputStream iss = null;
				boolean issOpened = false;
				ByteArrayOutputStream oss = null;
				boolean ossOpened = false;

				DefaultHttpClient httpClient = null;
				Exception iError = null;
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

						// Reads the body in 2048-byte chunks until the end of the stream.
						byte[] buffer = new byte[2048];
						oss = new ByteArrayOutputStream();
						ossOpened = true;

						int size = 0;
						while ((size = iss.read(buffer)) != -1) {
							oss.write(buffer, 0, size);
						}

						result = oss.toByteArray();
					} else {
						// Any status other than 200 fails, with the reason phrase as the message.
						iError = new Exception(reason);
					}
				} catch (ClientProtocolException e) {
					iError = e;
				} catch (IOException e) {
					iError = e;
				} catch (Exception e) {
					iError = e;
				} finally {
					// The flags record which streams were opened, so a failure before opening one
					// skips closing it.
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

					// Shuts down the client's connections after every attempt.
					httpClient.getConnectionManager().shutdown();
				}

				// The task returns either an Exception or the body bytes, and onPostExecute tells
				// them apart by type.
				if (iError != null) {
					return iError;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				if (result instanceof byte[]) {
					SMValidationEngine.this.onFinishValidating((byte[]) result);
				} 
				else if (result instanceof Exception) {
					SMValidationEngine.this.onFailedValidating(((Exception) result).getMessage());
				} 
				else {
					// Handles any other result, such as null.
					SMValidationEngine.this.onFailedValidating("Unknown reason");
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the progress dialog on the UI thread before the request starts.
				SMValidationEngine.this.onStartValidating();
			}

		};

		task.execute(_model.getUrl(), _model.getUserAgent(), _model.getApplicationPremiumName(), _model.getVersion());
	}

}
