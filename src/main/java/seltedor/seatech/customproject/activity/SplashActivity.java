/*
 * Startup screen that chains a background fetch, a validation pass and a timed hand-off. The
 * splash layout is shown, then SMValidationEngine first runs a background fetch, and only when
 * that reports finished does a fresh engine validate a SampleValidationModel. When validation is
 * done the engine shows its notification. On finish, an invitation code from the launch link is
 * stored and, two seconds later, goToMain picks the next screen from the stored login status and
 * the splash closes itself.
 */
package seltedor.seatech.customproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.WebViewActivity;
import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.storage.NotificationStorage;
import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.validation.SMValidationEngine;
import seltedor.seatech.customproject.validation.SampleValidationModel;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handleCompletion();
    }

    private void handleCompletion() {
        Log.d("vers", "start");
        // The validation runs only inside onFinished, so it always starts after the background
        // fetch has ended.
        SMValidationEngine.requestFetchInBackground(getApplicationContext(), new SampleValidationModel(getApplicationContext()), new SMValidationEngine.RequestFetchInterface() {
            @Override
            public void onFinished() {
                SMValidationEngine validationEngine = new SMValidationEngine(SplashActivity.this);
                validationEngine.validate(new SampleValidationModel(SplashActivity.this), new SMValidationEngine.ValidationListener() {
                    @Override
                    public void doneValidating(SMValidationEngine engine) {
                        engine.showNotification();
                    }

                    @Override
                    public void onFinish(SMValidationEngine engine) {
                        // Only a link with at least three path segments carries an invitation, and
                        // the third one is kept; for a path /a/b/c the segments are [a, b, c], so
                        // "c" is stored. The size check keeps get(2) in range.
                        Uri uri = getIntent().getData();
                        if (uri != null && uri.getPathSegments().size() > 2) {
                            List<String> params = uri.getPathSegments();
                            NotificationStorage.getStorage(SplashActivity.this).setPendingInvitation(params.get(2));
                        }
                        // The Handler is created on the thread that runs onFinish and posts the
                        // hand-off 2000 ms later; finish() removes the splash so back does not
                        // return to it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToMain(SplashActivity.this);
                                finish();
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * Status is read from StatusStorage: 1 opens WebViewActivity, 2 opens VerifyCodeActivity, and
     * any other value, including no stored status, opens VerifyPhoneActivity.
     */
    public static void goToMain(Activity activity) {
        Intent intent;
        // status 1: logged in, status 2: waiting for code verification
        if (StatusStorage.getStorage(activity).getStatus() == 1) {
            Utils.showLog(activity, "User Logged");
            intent = new Intent(activity, WebViewActivity.class);
        } else if (StatusStorage.getStorage(activity).getStatus() == 2) {
            intent = new Intent(activity, VerifyCodeActivity.class);
        } else {
            intent = new Intent(activity, VerifyPhoneActivity.class);
        }
        // CLEAR_TOP makes an instance of the target already in the task come to the front, and the
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

}
