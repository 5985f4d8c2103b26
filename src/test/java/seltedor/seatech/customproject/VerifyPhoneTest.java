/*
 * Robolectric tests drive the phone registration screen from app launch against the stub web
 * service. Each test opens the launcher screen and fills in the phone field. It presses "Kirim"
 * and then checks the toast, dialog, loading view and stored values. The stub's static OUTBOX
 * holds the code sent for each posted phone, so it shows which number reached the service. One
 * test holds the async executor so the request never finishes.
 */
package seltedor.seatech.customproject;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import seltedor.seatech.customproject.activity.VerifyCodeActivity;
import seltedor.seatech.customproject.activity.VerifyPhoneActivity;
import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.storage.UserStorage;
import stub.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4 and its transport calls (job 7): the phone registration screen against the web service's stub. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneTest {

    /**
     * Launches the app's launcher intent and requires the phone screen first, so every test fails
     * early if startup lands on another activity.
     */
    private Activity openScreen() throws Exception {
        Activity screen = AppHost.launch(AppHost.launcherIntent());
        assertEquals(VerifyPhoneActivity.class, screen.getClass());
        return screen;
    }

    private static void enterPhone(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.et_verify_phone)).setText(phone);
    }

    @Test
    public void countriesShowTheCallingCodeOfTheChosenOne() throws Exception {
        Activity screen = openScreen();
        Spinner countries = screen.findViewById(R.id.spinner_country);

        // Item 0, Indonesia, is the initial selection, so the calling code starts at 62; selecting
        // item 1, Malaysia, must change it to 60 once AppHost.settle() has run.
        assertEquals("Indonesia", countries.getAdapter().getItem(0));
        assertEquals("62", ((TextView) screen.findViewById(R.id.tv_call_code)).getText().toString());
        countries.setSelection(1);
        AppHost.settle();
        assertEquals("Malaysia", countries.getSelectedItem());
        assertEquals("60", ((TextView) screen.findViewById(R.id.tv_call_code)).getText().toString());
    }

    @Test
    public void emptyNumberGivesAToastAndNoRequest() throws Exception {
        Activity screen = openScreen();
        // With the field left empty, the toast is expected while the loading view stays gone and
        // no dialog is shown.
        AppHost.click(screen, "Kirim");

        assertEquals("Mohon isi nomor telepon Anda", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.view_loading).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void numberWithLeadingZeroIsRegisteredAndOpensTheCodeScreen() throws Exception {
        Activity screen = openScreen();
        enterPhone(screen, "081234567890");
        AppHost.click(screen, "Kirim");

        // Worked example: "081234567890" drops its leading 0 and gains calling code 62, giving
        // "6281234567890". The stub keys OUTBOX by that posted phone, and the same value must be
        // stored as the user's phone, with status 2.
        assertTrue(WebService.OUTBOX.containsKey("6281234567890"));
        assertEquals("6281234567890", UserStorage.getStorage(screen).getPhone());
        assertEquals(2, StatusStorage.getStorage(screen).getStatus());
        assertEquals(VerifyCodeActivity.class, AppHost.follow(screen).getClass());
    }

    @Test
    public void refusedNumberShowsTheServerReason() throws Exception {
        Activity screen = openScreen();
        // "12" becomes "6212", only four digits, so the stub's 8-to-15-digit check refuses it. Its
        // message appears in both the dialog and tv_message, and the status stays 0.
        enterPhone(screen, "12");
        AppHost.click(screen, "Kirim");

        assertEquals("Dialog: Nomor telepon tidak valid: 6212 [OK]", AppHost.describe(screen));
        assertEquals("Nomor telepon tidak valid: 6212", ((TextView) screen.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.view_loading).getVisibility());
        assertEquals(0, StatusStorage.getStorage(screen).getStatus());
    }

    @Test
    public void backDoesNothingWhileTheRequestRuns() throws Exception {
        Activity screen = openScreen();
        List<Runnable> held = new ArrayList<>();
        // Tasks handed to the executor are only collected, never run, so the request stays in
        // flight and back must leave the screen open with loading shown.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        enterPhone(screen, "81234567891");
        AppHost.click(screen, "Kirim");

        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_loading).getVisibility());
    }
}
