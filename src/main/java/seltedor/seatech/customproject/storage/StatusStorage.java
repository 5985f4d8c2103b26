/*
 * Keeps the sign-in state as an int in the private "status_storage" preferences. The verify
 * transports set 2 after a phone is registered and 1 after a correct code.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sign-in state: 0 new, 1 signed in, 2 waiting for the SMS code.
 */
public class StatusStorage {
    private static final String KEY_STATUS = "status";

    private final SharedPreferences preferences;

    private StatusStorage(Context context) {
        preferences = context.getSharedPreferences("status_storage", Context.MODE_PRIVATE);
    }

    public static StatusStorage getStorage(Context context) {
        return new StatusStorage(context);
    }

    public int getStatus() {
        // When nothing has been stored yet, the state reads 0, the new-user case.
        return preferences.getInt(KEY_STATUS, 0);
    }

    public void setStatus(int status) {
        // apply updates the value in memory at once and writes it to disk in the background.
        preferences.edit().putInt(KEY_STATUS, status).apply();
    }
}
