// The start (see README): not a test. Runs the app from SplashActivity against the replacement
// server and prints what MainActivity shows: the tab titles and the radios that the radios tab lists.
package replacement;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.selvedex.sowl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Fragments.RadiosListFragment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("Replacement server on " + Launch.server().base());
        MainActivity main = Launch.main().get();

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        System.out.println(titles);

        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RadiosListFragment) list = f.getView().findViewById(R.id.radios_list);
        final ListView radios = list;
        Launch.waitFor(() -> radios.getCount() > 0);
        System.out.println("Radios tab:");
        for (int i = 0; i < radios.getCount(); i++) {
            Radio radio = (Radio) radios.getItemAtPosition(i);
            System.out.println("  " + radio.Name() + (radio.hasArtist() ? " — " + radio.getArtist().Name() : ""));
        }
    }
}
