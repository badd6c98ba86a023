// Part of the start (see README): launches the app under Robolectric as Android does, from the
// manifest's launcher entry, against the replacement server, and follows it to MainActivity.
package replacement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import radios.selvedex.com.radios.Activities.MainActivity;

public class Launch {
    private static ReplacementServer server;

    public static synchronized ReplacementServer server() throws Exception {
        if (server == null) server = new ReplacementServer();
        return server;
    }

    /**
     * Starts the launcher activity with the app pointed at the server and returns the splash; the
     * process-wide objects of an earlier launch in this JVM are dropped first, as a new process
     * would.
     */
    public static ActivityController<? extends Activity> splash() throws Exception {
        server().pointApp();
        for (String[] field : new String[][]{{"radios.selvedex.com.radios.Classes.RadioPlayer", "me"},
                {"com.torrarel.appbase.Database.LocalDatabase", "instance"},
                {"com.selvedex.appcenter.Selvedex.AdHelper", "interstitial"},
                {"radios.selvedex.com.radios.Activities.MainActivity", "me"},
                {"com.torrarel.appbase.Base.BaseActivity", "currentActivty"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Android creates the manifest's content providers with the process; Robolectric does not.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(start, launch).setup();
    }

    /** From the splash to MainActivity, started with the intent that the splash sends. */
    public static ActivityController<MainActivity> main() throws Exception {
        Activity splash = splash().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /**
     * Runs the main looper, its clock 100 ms ahead each round, while background work goes on, until
     * the condition holds; fails after 15 s of real time.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
