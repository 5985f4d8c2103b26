/*
 * Wraps each HttpTransport task in a progress dialog. The dialog opens before the background work
 * starts. It is dismissed when the result arrives or when the task is cancelled, and only then
 * does the parent pass the outcome to the UiHandler.
 */
package seltedor.seatech.customproject.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An {@link HttpTransport} that shows a progress dialog while it runs; a cancelable one is cancelled with the dialog.
 */
public class HTTPSeltedorTransport extends HttpTransport {
    private final Context context;
    private final boolean cancelable;
    /**
     * Set in onPreExecute, so the two dismiss calls depend on that having run first.
     */
    private ProgressDialog progressDialog;

    public HTTPSeltedorTransport(Context context, UiHandler uiHandler, boolean cancelable) {
        super(uiHandler);
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate. When cancelable is true, the user can cancel the dialog,
        // and this listener then cancels the task.
        progressDialog = ProgressDialog.show(context, null, "Loading ...", true, cancelable, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which
                // dismisses the dialog and reports a cancel.
                cancel(true);
            }
        });
    }

    @Override
    protected void onPostExecute(Object result) {
        progressDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
        super.onCancelled();
    }
}
