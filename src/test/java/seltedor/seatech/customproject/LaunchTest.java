/*
 * Drives app launches end to end through AppHost against the stubs. The tests check routing by
 * stored sign-in state, and the dialogs for a disabled app, a forced update and an optional
 * update. They also check the fallback to a kept answer when the server fails, and that invitation
 * links resolve to SplashActivity and keep their code. Each test sets validation.* system
 * properties before launching, and resetStubSettings clears them afterwards.
 */
package seltedor.seatech.customproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seltedor.seatech.customproject.activity.SplashActivity;
import seltedor.seatech.customproject.activity.VerifyCodeActivity;
import seltedor.seatech.customproject.activity.VerifyPhoneActivity;
import seltedor.seatech.customproject.storage.StatusStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: validation at launch, routing by sign-in state, the invitation link. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void resetStubSettings() {
        // System properties are shared across the whole JVM, so without this a value such as
        // validation.enabled=false would carry into the next test.
        System.clearProperty("validation.enabled");
        System.clearProperty("validation.current");
        System.clearProperty("validation.minimum");
    }

    @Test
    public void activeAppRoutesBySignInState() throws Exception {
        // No state has been stored yet, so the state reads 0 and the app lands on the phone
        // screen.
        assertEquals(VerifyPhoneActivity.class, AppHost.launch(AppHost.launcherIntent()).getClass());

        // Every launch reads the state again, and 2 sends the app to the code screen.
        StatusStorage.getStorage(RuntimeEnvironment.getApplication()).setStatus(2);
        assertEquals(VerifyCodeActivity.class, AppHost.launch(AppHost.launcherIntent()).getClass());

        StatusStorage.getStorage(RuntimeEnvironment.getApplication()).setStatus(1);
        Activity main = AppHost.launch(AppHost.launcherIntent());
        assertEquals(WebViewActivity.class, main.getClass());
        // Only the scheme and host of the transport root are loaded, as WebViewActivity builds
        // them.
        assertEquals("https://service.example/", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void disabledAppShowsTheServerMessageAndExits() throws Exception {
        System.setProperty("validation.enabled", "false");
        Activity splash = AppHost.launch(AppHost.launcherIntent());

        // describe prints the message followed by each visible button in brackets, so this checks
        // that Exit is the only button offered.
        assertEquals("Dialog: Aplikasi sedang tidak aktif. [Exit]", AppHost.describe(splash));
        AppHost.click(splash, "Exit");
        assertTrue(splash.isFinishing());
        // Exit finishes the splash without starting any other activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedRefetchOffersRefreshThenShowsTheAnswer() throws Exception {
        System.setProperty("validation.enabled", "false");
        // This first launch stores the disabled answer that the next launch falls back on.
        AppHost.launch(AppHost.launcherIntent());
        // the next launch finds the server failing and the app still inactive from the last answer
        System.setProperty("validation.current", "broken");
        Activity splash = AppHost.launch(AppHost.launcherIntent());

        // The HTTP reason phrase from the failed request becomes the dialog text, with Refresh and
        // Cancel offered.
        assertEquals("Dialog: Internal Server Error [Refresh] [Cancel]", AppHost.describe(splash));
        // Cleared before the click, so the refetch succeeds and returns the still-disabled answer.
        System.clearProperty("validation.current");
        AppHost.click(splash, "Refresh");
        assertEquals("Dialog: Aplikasi sedang tidak aktif. [Exit]", AppHost.describe(splash));
    }

    @Test
    public void forceUpdateOpensTheLinkAndCloses() throws Exception {
        // The minimum and the current version are both set to 13, and the dialog below shows that
        // this forces an update.
        System.setProperty("validation.minimum", "13");
        System.setProperty("validation.current", "13");
        Activity splash = AppHost.launch(AppHost.launcherIntent());

        assertEquals("Dialog: Versi ini tidak bisa dipakai lagi. Mohon perbarui aplikasi. [Update] [Exit]", AppHost.describe(splash));
        AppHost.click(splash, "Update");
        // Update starts a VIEW intent on the update link and also finishes the splash.
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://service.example/update", link.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpdateDeclinedGoesOn() throws Exception {
        // Only the current version is set, and the dialog below shows the update is offered but
        // not required.
        System.setProperty("validation.current", "13");
        Activity splash = AppHost.launch(AppHost.launcherIntent());

        assertEquals("Dialog: Versi baru sudah tersedia. Perbarui sekarang? [Yes] [No]", AppHost.describe(splash));
        AppHost.click(splash, "No");
        // follow opens the activity that the splash starts after the user declines, which is the
        // normal routing.
        assertEquals(VerifyPhoneActivity.class, AppHost.follow(splash).getClass());
    }

    @Test
    public void failingServerLetsTheAppGoOn() throws Exception {
        System.setProperty("validation.current", "broken");
        // With no kept answer, a broken validation answer still lets routing go on to the phone
        // screen.
        assertEquals(VerifyPhoneActivity.class, AppHost.launch(AppHost.launcherIntent()).getClass());
    }

    @Test
    public void keptUpdateAnswerLapsesOnceTheAppIsThatNewOrNewer() throws Exception {
        System.setProperty("validation.current", "13");
        // This launch keeps the answer that asks for version 13.
        AppHost.launch(AppHost.launcherIntent());
        // the app is updated to version 100 and the server fails: the kept answer asks for 13
        Context app = RuntimeEnvironment.getApplication();
        // The version code is changed in Robolectric's package info in place, so the app's next
        // version check reads 100.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 100;
        System.setProperty("validation.current", "broken");
        // The kept 13 is not above 100, so no update dialog appears and routing goes on.
        assertEquals(VerifyPhoneActivity.class, AppHost.launch(AppHost.launcherIntent()).getClass());
    }

    @Test
    public void invitationLinkKeepsItsCode() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/invite/friend/CODE42"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest's intent filter resolves the browsable link to SplashActivity,
        // since the launch below sets the class explicitly.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // setClass keeps the data URI, so the splash still sees the invite path.
        AppHost.launch(link.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));

        // Read straight from the preferences, since NotificationStorage has no getter. CODE42 is
        // the code from the link's path.
        assertEquals("CODE42", RuntimeEnvironment.getApplication()
                .getSharedPreferences("notification_storage", Context.MODE_PRIVATE).getString("pending_invitation", null));
    }

    @Test
    public void linkWithoutAnInvitationCodeGoesOn() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/invite"));
        // A link without a code in its path still routes like a normal launch.
        assertEquals(VerifyPhoneActivity.class, AppHost.launch(link.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)).getClass());
    }
}
