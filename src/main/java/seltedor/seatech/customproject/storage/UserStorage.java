/*
 * Keeps user details in the private "user_storage" preferences. The phone is saved by
 * HTTPTransportVerifyPhone and read by VerifyCodeActivity, and a referral value is kept under
 * "user_referal".
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class UserStorage {
    private static final String KEY_PHONE = "phone";

    private final SharedPreferences preferences;

    private UserStorage(Context context) {
        preferences = context.getSharedPreferences("user_storage", Context.MODE_PRIVATE);
    }

    public static UserStorage getStorage(Context context) {
        return new UserStorage(context);
    }

    public void setUserReferal(String referal) {
        preferences.edit().putString("user_referal", referal).apply();
    }

    public String getPhone() {
        // Returns null while no phone has been saved.
        return preferences.getString(KEY_PHONE, null);
    }

    public void setPhone(String phone) {
        preferences.edit().putString(KEY_PHONE, phone).apply();
    }
}
