/*
 * Tests the SMS-code step through AppHost. Each test registers a phone on the phone screen against
 * the stubs, then submits a code on the code screen. The stub WebService keeps each sent code in
 * OUTBOX, keyed by phone, so a test can type the right code or a different one. The tests check
 * the stored sign-in state and the screen reached, including after the progress dialog is
 * cancelled mid-request.
 */
package seltedor.seatech.customproject;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import seltedor.seatech.customproject.activity.VerifyCodeActivity;
import seltedor.seatech.customproject.storage.StatusStorage;
import stub.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the SMS code signs the user in and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeTest {
    /**
     * The key under which OUTBOX holds the code sent after 081298765432 is registered.
     */
    private static final String PHONE = "6281298765432";

    /** Registers 081298765432 on the phone screen; returns the code screen. */
    private Activity registerPhone() throws Exception {
        Activity screen = AppHost.launch(AppHost.launcherIntent());
        ((EditText) screen.findViewById(R.id.et_verify_phone)).setText("081298765432");
        // Both screens label their submit button "Kirim".
        AppHost.click(screen, "Kirim");
        // follow opens the code screen that the phone screen starts after a successful register.
        Activity codeScreen = AppHost.follow(screen);
        assertEquals(VerifyCodeActivity.class, codeScreen.getClass());
        return codeScreen;
    }

    private static void enterCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_verify_code)).setText(code);
    }

    @Test
    public void sentCodeSignsInAndOpensTheServiceSite() throws Exception {
        Activity screen = registerPhone();
        // The code the stub sent for this phone, so the submit should succeed.
        enterCode(screen, WebService.OUTBOX.get(PHONE));
        AppHost.click(screen, "Kirim");

        // Checked before follow, because handle saves the state before it reports success.
        assertEquals(1, StatusStorage.getStorage(screen).getStatus());
        Activity main = AppHost.follow(screen);
        assertEquals(WebViewActivity.class, main.getClass());
        assertEquals("https://service.example/", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity screen = registerPhone();
        String sent = WebService.OUTBOX.get(PHONE);
        // The two fixed values make sure the typed code differs from the sent one: if 000000 was
        // sent, 111111 is typed.
        enterCode(screen, sent.equals("000000") ? "111111" : "000000");
        AppHost.click(screen, "Kirim");

        assertEquals("Dialog: Kode verifikasi salah. [OK]", AppHost.describe(screen));
        // A refused code leaves the state at 2, so the next launch still opens the code screen.
        assertEquals(2, StatusStorage.getStorage(screen).getStatus());
    }

    @Test
    public void cancellingTheProgressDialogLeavesTheScreenUsable() throws Exception {
        Activity screen = registerPhone();
        List<Runnable> held = new ArrayList<>();
        // Holds back the background work instead of running it, so the progress dialog is still
        // showing when it is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        enterCode(screen, WebService.OUTBOX.get(PHONE));
        AppHost.click(screen, "Kirim");

        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling the dialog cancels the task through the listener in HTTPSeltedorTransport.
        progress.cancel();
        AppHost.settle();
        // The held work runs only after the cancel, so its result must not reach handle or sign
        // the user in.
        held.forEach(Runnable::run);
        assertFalse(progress.isShowing());
        assertEquals(2, StatusStorage.getStorage(screen).getStatus());
        assertEquals("Screen: VerifyCodeActivity", AppHost.describe(screen).split("\n")[0]);

        // start puts back AppHost's own executor, which this test replaced, so the next submit
        // runs for real.
        AppHost.start();
        AppHost.click(screen, "Kirim");
        // The screen still works after the cancel, and the same code now signs the user in.
        assertEquals(WebViewActivity.class, AppHost.follow(screen).getClass());
    }
}
