/*
 * Request handler for the service's function calls. It reserves one parameter slot beyond maxParam
 * for the "keyword" entry that names the function, and it picks which transport carries the
 * request. The transport is remembered so cancel can reach it. handle only reports whether the
 * context and UI handler are still set. isAccepted turns a JSON reply's status into a yes or no
 * and sends any error on to the UiHandler.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HTTPTransportSeltedorHandler extends HttpTransportHandler {

    private HttpTransport transport;

    protected HTTPTransportSeltedorHandler(String function, int maxParam) {
        // maxParam + 1 slots: indices 0 to maxParam - 1 are left for the caller's parameters and
        // the last one holds the keyword. With maxParam 2 there are 3 slots, and the keyword sits
        // at index 2.
        super("", maxParam + 1);

        setParam(maxParam, "keyword", function);
    }

    public HTTPTransportSeltedorHandler(Context context, String function, int maxParam) {
        this(function, maxParam);

        setContext(context);
    }

    public HTTPTransportSeltedorHandler(Context context, String function, int maxParam, UiHandler uiHandler) {
        this(function, maxParam);

        setContext(context);
        setUiHandler(uiHandler);
    }

    public HTTPTransportSeltedorHandler(Context context, String function, int maxParam, UiHandler uiHandler, @Nullable String isPrivateServer) {
        // This three-argument super call builds the URL on ROOT_PRIVATE. The isPrivateServer value
        // itself is never read; choosing this overload alone selects the private root.
        super("", maxParam + 1, null);

        setContext(context);
        setUiHandler(uiHandler);

        setParam(maxParam, "keyword", function);
    }


    /**
     * Execute task with cancelable option
     */
    public AsyncTask<?, ?, ?> executeTask(boolean isCancelable) {
        // Unlike execute(), this uses HTTPSeltedorTransport, which also gets the context and the
        // cancel flag.
        transport = new HTTPSeltedorTransport(getContext(), getUiHandler(), isCancelable);
        return transport.execute(this);
    }

    public AsyncTask<?, ?, ?> execute() {
        transport = new HttpTransport(getUiHandler());
        return transport.execute(this);
    }

    public AsyncTask<?, ?, ?> execute(Context context, UiHandler uiHandler) {
        setContext(context);
        setUiHandler(uiHandler);

        transport = new HttpTransport(uiHandler);

        return transport.execute(this);
    }

    @Override
    public boolean handle(byte[] response) {
        // Becomes false once either the context or the UI handler has been set to null.
        return isAlive();
    }


    protected boolean isAlive() {
        return (getContext() != null) && (getUiHandler() != null);
    }

    /**
     * Whether the service took the call (status 1); otherwise tells the UiHandler the service's error.
     */
    protected boolean isAccepted(byte[] response) {
        try {
            JSONObject answer = new JSONObject(new String(response));
            // A missing or non-numeric status reads as 0, so it is rejected. A missing message is
            // passed on as an empty string.
            if (answer.optInt("status") == 1) {
                return true;
            }
            getUiHandler().onChange(UiHandler.Type.error, answer.optString("message"));
        } catch (JSONException e) {
            // For a body that is not valid JSON, the parse exception itself is sent as the error.
            // Both branches need a non-null UiHandler.
            getUiHandler().onChange(UiHandler.Type.error, e);
        }
        return false;
    }

    public HttpTransport getTransport() {
        return transport;
    }

    public void cancel(boolean option) {
        // Before any execute call the transport is null, and cancel does nothing.
        if (transport != null) {
            transport.cancel(option);
        }
    }
}
