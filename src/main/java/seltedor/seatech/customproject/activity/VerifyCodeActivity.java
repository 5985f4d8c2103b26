/*
 * Checks the SMS code the user types. A submit click sends the stored phone and the typed code
 * through HTTPTransportVerifyCode, and CodeUIHandler hears the outcome. Success hands over to
 * SplashActivity.goToMain and closes this screen, and an error shows its message in a dialog. The
 * phone is read from UserStorage, so the registration step must have saved it first.
 */
package seltedor.seatech.customproject.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.storage.UserStorage;
import seltedor.seatech.customproject.transport.HTTPTransportVerifyCode;
import seltedor.seatech.customproject.transport.UiHandler;

public class VerifyCodeActivity extends AppCompatActivity {

    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        etCode = findViewById(R.id.et_verify_code);
    }

    public void onSubmitClick(View view) {
        // getPhone returns null when no phone has been saved, and that null is sent as it is.
        String phone = UserStorage.getStorage(this).getPhone();
        new HTTPTransportVerifyCode(this, phone, etCode.getText().toString(), new CodeUIHandler()).executeTask(true);
    }

    private class CodeUIHandler implements UiHandler {

        @Override
        public void onChange(Type type, Object message) {
            // A cancel matches neither branch, so cancelling leaves this screen open for another
            // try.
            if (type == Type.success) {
                SplashActivity.goToMain(VerifyCodeActivity.this);
                finish();
            } else if (type == Type.error) {
                Utils.showErrorDialog(VerifyCodeActivity.this, message);
            }
        }
    }
}
