/*
 * Runs one form POST as an AsyncTask. doInBackground builds the request from the first handler's
 * URL, an optional User-Agent and the name-value params, then returns either the body bytes or the
 * failure as an object. onPostExecute runs on the main thread and sends bytes to the handler's
 * handle and anything else to the UiHandler as an error. A cancelled task reports cancel instead.
 * Subclasses that override these callbacks call through to keep this routing.
 */
package seltedor.seatech.customproject.transport;

import android.os.AsyncTask;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a handler's params as a form to its URL off the main thread and hands the answer to the handler.
 */
public class HttpTransport extends AsyncTask<HttpTransportHandler, Object, Object> {
    private final UiHandler uiHandler;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask runs the two in order, so the
     * main thread sees the value.
     */
    private HttpTransportHandler handler;

    public HttpTransport(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    protected Object doInBackground(HttpTransportHandler... handlers) {
        // Only the first handler is used, and executing with no handler throws here.
        handler = handlers[0];

        HttpPost request = new HttpPost(handler.getUrl());
        if (handler.getUserAgent() != null) {
            request.addHeader("User-Agent", handler.getUserAgent());
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Each param is a two-element array, with the name at index 0 and the value at index 1.
        for (String[] param : handler.getParam()) {
            nameValuePairs.add(new BasicNameValuePair(param[0], param[1]));
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // The body is form-encoded as UTF-8, so a value such as "a b" is sent as a+b.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(request);
            // Any status except 200 becomes an HttpException carrying the reason phrase, for
            // example "Internal Server Error" for a 500, and that is the text the error dialog
            // shows.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return new HttpException(response.getStatusLine().getReasonPhrase());
            }
            return EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            // The IOException is returned rather than thrown, so it reaches onPostExecute and the
            // UiHandler.
            return e;
        } finally {
            // Runs on every path, after the body has been read into bytes, so each request's
            // connection manager is shut down.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Only a byte array counts as an answer. Exceptions and any other result take the error
        // path.
        if (result instanceof byte[]) {
            handler.handle((byte[]) result);
        } else if (uiHandler != null) {
            uiHandler.onChange(UiHandler.Type.error, result);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this in place of onPostExecute, so a cancelled task never reaches
        // handle.
        if (uiHandler != null) {
            uiHandler.onChange(UiHandler.Type.cancel, null);
        }
    }
}
