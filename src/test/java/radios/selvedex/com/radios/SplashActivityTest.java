/*
 * Launches whatever activity the package's launch intent names and checks two things: it shows one
 * of the splash images, and it starts the RadioPlayer service.
 */
package radios.selvedex.com.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;



import com.selvedex.sowl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radios.selvedex.com.radios.Classes.RadioPlayer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsASplashImageAndStartsThePlayerService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(start, launch).setup().get();

        ImageView image = splash.findViewById(R.id.imageView);
        int shown = shadowOf(image.getDrawable()).getCreatedFromResId();
        // The drawable's resource id is turned back into its entry name, which must be one of
        // splash1 to splash7.
        assertTrue(splash.getResources().getResourceEntryName(shown).matches("splash[1-7]"));
        assertEquals(RadioPlayer.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
    }
}
