package seltedor.seatech.customproject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): SplashActivity launched as Android's launcher launches it, against the
 * stubs, printing the screen that the app lands on. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("\n" + AppHost.describe(AppHost.launch(AppHost.launcherIntent())));
    }
}
