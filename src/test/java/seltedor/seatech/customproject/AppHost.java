package seltedor.seatech.customproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import seltedor.seatech.customproject.activity.SplashActivity;
import stub.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part around the app in Robolectric, for the tests and the start: brings up the stubs,
 * launches SplashActivity as the launcher does, runs the services that the app starts, lets the
 * main looper, the background tasks and the delays run, opens each activity that the app starts,
 * and tells what the screen shows.
 */
public final class AppHost {
    private static final ExecutorService THREADS = Executors.newCachedThreadPool();
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private AppHost() {
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** Brings up the stubs and lets AsyncTasks run on real threads, counted so that settle() can wait for them. */
    public static void start() throws IOException {
        StubServers.start();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            THREADS.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }

    /** Launches the app with the intent and lets it run; returns the activity in front. */
    public static Activity launch(Intent intent) throws IOException {
        start();
        return follow(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    /** Lets the app run, with its 2 s delays, and opens each activity it starts; returns the one in front. */
    public static Activity follow(Activity activity) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        shadowOf(activity).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return follow(Robolectric.buildActivity(type, next).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due now: the main looper, the started services and the background tasks. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            main.idle();
            if (runStartedServices()) {
                continue;
            }
            if (RUNNING.get() == 0 && main.isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the app did not settle");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs each service that the app has started, as Android runs an IntentService; tells whether there was one. */
    public static boolean runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        boolean ran = false;
        Intent service;
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ran = true;
        }
        return ran;
    }

    /** Clicks the visible button with that text, in the dialog in front or else on the screen, and lets the app run. */
    public static void click(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        Button button = findButton(window, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        settle();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** A dialog in front, or the activity and its visible texts. */
    public static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            screen.append("Dialog: ").append(shadowOf((AlertDialog) dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    screen.append(" [").append(button.getText()).append(']');
                }
            }
            return screen.toString();
        }
        screen.append(activity.isFinishing() ? "Closed: " : "Screen: ").append(activity.getClass().getSimpleName());
        describeViews(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void describeViews(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            screen.append("\n  web page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            screen.append("\n  list:");
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                boolean selected = i == ((AdapterView<?>) view).getSelectedItemPosition();
                screen.append(selected ? " *" : " ").append(adapter.getItem(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                screen.append("\n  ").append(view instanceof Button ? "[" + shown + "]" : shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describeViews(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
