/*
 * Checks start-up of the radio app against the replacement server. It covers which main tabs
 * appear for the server's custom_data flags, the radios list loading ten at a time, the handling
 * of a non-array answer, and what the user sees with no active network. tabs joins the tab titles
 * with semicolons so a whole tab set is compared in one assertion.
 */
package radios.selvedex.com.radios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selvedex.sowl.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Dialogs.MsgDialog;
import radios.selvedex.com.radios.Fragments.RadiosListFragment;
import radios.selvedex.com.radios.Helpers.API;
import replacement.Launch;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static String tabs(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append(";");
        return titles.toString();
    }

    @Test
    public void launchReachesMainWithTheTabsThatCustomDataAsksFor() throws Exception {
        // custom is the settings object the server answers with, so changing it changes what the
        // next launch sees. The finally block sets both flags back to "1" so later tests again see
        // all six tabs.
        JSONObject custom = Launch.server().settings().getJSONObject("custom_data");
        assertEquals("Download;Radios;Artists;Genres;Favorites;Radio Tunes;", tabs(Launch.main().get()));
        try {
            // With both flags "0" the first and last tabs are gone, leaving four.
            custom.put("youtube_enabled", "0").put("radiotunes_enabled", "0");
            assertEquals("Radios;Artists;Genres;Favorites;", tabs(Launch.main().get()));
        } finally {
            custom.put("youtube_enabled", "1").put("radiotunes_enabled", "1");
        }
    }

    @Test
    public void radiosTabListsTenAtATimeAndMoreOnScroll() throws Exception {
        MainActivity main = Launch.main().get();
        ListView list = Tabs.fragment(main, RadiosListFragment.class).getView().findViewById(R.id.radios_list);
        Launch.waitFor(() -> list.getCount() > 0);
        int shown = list.getCount();
        // The first load is a whole multiple of ten, and the IDs run 1, 2, 3 and so on in list
        // order.
        assertEquals(0, shown % 10);
        for (int i = 0; i < shown; i++)
            assertEquals(String.valueOf(i + 1), ((Radio) list.getItemAtPosition(i)).ID());

        // Selecting the last row loads exactly ten more, and their IDs continue the sequence; with
        // 10 shown, the 20th row has ID "20".
        list.setSelection(shown - 1);
        Launch.waitFor(() -> list.getCount() > shown);
        assertEquals(shown + 10, list.getCount());
        assertEquals(String.valueOf(shown + 10), ((Radio) list.getItemAtPosition(shown + 9)).ID());

        // Because the echo server answers with an object, getSongs must still call back, with an
        // empty list.
        API.BASE_URL = new testing.EchoServer().url("/"); // answers a JSON object, not an array
        AtomicReference<ArrayList<Radio>> none = new AtomicReference<>();
        API.getSongs(main, none::set, shown + 10);
        Launch.waitFor(() -> none.get() != null);
        assertEquals(0, none.get().size());
    }

    @Test
    public void offlineMainShowsTheConnectionDialogAndTheSplashTheNoInternetToast() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Launch.main();
        // Network info is cleared only after Launch.main, so the MainActivity built next starts
        // with no active network and shows the connection-error dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MsgDialog dialog = Tabs.fragment(main, MsgDialog.class);
        assertEquals(main.getString(R.string.connection_error), ((TextView) dialog.getView().findViewById(R.id.dialog_msg)).getText().toString());

        // A splash started while offline shows the no_internet toast.
        Activity splash = Launch.splash().get();
        Launch.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
