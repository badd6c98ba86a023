package radios.selvedex.com.radios;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that runs without an activity, such as the notification
 * service.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
