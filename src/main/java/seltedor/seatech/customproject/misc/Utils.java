/*
 * Helpers shared by the screens: a debug log tagged with the caller's class name, and an error
 * dialog whose text comes from getErrorMessage, which turns a failure or a server message into a
 * string.
 */
package seltedor.seatech.customproject.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class Utils {

    public static void showLog(Context context, String message) {
        Log.d(context.getClass().getSimpleName(), message);
    }

    /**
     * The text of a server message, or of what failed.
     */
    public static String getErrorMessage(Object message) {
        if (message instanceof Throwable) {
            Throwable error = (Throwable) message;
            // A Throwable with no message falls back to toString, which still gives its class
            // name.
            return error.getMessage() != null ? error.getMessage() : error.toString();
        }
        // Other values go through String.valueOf, so null becomes the text "null".
        return String.valueOf(message);
    }

    public static void showErrorDialog(Activity activity, Object message) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(getErrorMessage(message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
