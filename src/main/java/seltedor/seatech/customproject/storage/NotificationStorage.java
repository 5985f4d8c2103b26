/*
 * Keeps a pending invitation code in the private "notification_storage" preferences, under the key
 * "pending_invitation".
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationStorage {
    private final SharedPreferences preferences;

    private NotificationStorage(Context context) {
        preferences = context.getSharedPreferences("notification_storage", Context.MODE_PRIVATE);
    }

    public static NotificationStorage getStorage(Context context) {
        // Each call makes a new wrapper, but Android hands back the same SharedPreferences for the
        // same name, so all wrappers share one state.
        return new NotificationStorage(context);
    }

    public void setPendingInvitation(String invitation) {
        preferences.edit().putString("pending_invitation", invitation).apply();
    }
}
