/*
 * Robolectric UI tests that each start from a MainActivity got through Launch.main() and drive one
 * area of it: the genre tab, favourites, search, the web tab, the drawer's rate and share items,
 * and ad banners. Lists fill asynchronously, so each check on a list first polls with
 * Launch.waitFor until its count is right, then compares the names read by the names helper. The
 * tests share the RadioPlayer instance tied to the main activity and the settings object from
 * Launch.server(); the ads test changes that object and restores it in a finally block.
 */
package radios.selvedex.com.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.selvedex.sowl.R;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Activities.SearchActivity;
import radios.selvedex.com.radios.Classes.Category;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Classes.RadioPlayer;
import radios.selvedex.com.radios.Dialogs.MsgDialog;
import radios.selvedex.com.radios.Fragments.CategoryContentFragment;
import radios.selvedex.com.radios.Fragments.CategoryFragment;
import radios.selvedex.com.radios.Fragments.RadioSegmentFragment;
import radios.selvedex.com.radios.Fragments.RadioTunesFragment;
import replacement.Launch;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Throws NullPointerException if the fragment has no view yet, and returns null if the view
     * holds no such id.
     */
    private static ListView list(androidx.fragment.app.Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Any row that is not a Radio is cast to Category, so a list holding another item type
            // throws ClassCastException.
            names.add(item instanceof Radio ? ((Radio) item).Name() : ((Category) item).Name());
        }
        return names;
    }

    /**
     * Scans every attached CategoryFragment and returns the wrapper whose category string matches;
     * if none matches, the test fails with the category as the message.
     */
    private static CategoryContentFragment categoryTab(MainActivity main, String category) {
        for (CategoryFragment f : Tabs.all(main, CategoryFragment.class))
            if (f.wrapper.category.equals(category)) return f.wrapper;
        throw new AssertionError(category);
    }

    @Test
    public void genresAreSortedByNameATapListsTheirRadiosAndReselectingReturns() throws Exception {
        MainActivity main = Launch.main().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        tabs.getTabAt(3).select();
        CategoryContentFragment genres = categoryTab(main, "genre");
        ListView categories = list(genres, R.id.list_categories);
        // The list fills after loading, so the test waits for rows before reading them.
        Launch.waitFor(() -> categories.getCount() > 0);
        // Exact names in this order, so the assertion checks that genres are sorted by name.
        assertEquals(List.of("Classical", "Jazz", "News", "Pop", "Rock"), names(categories));

        // Clicks the view built for row 4 (Rock), so the tap goes through the row's own click
        // handler, not the ListView's item-click listener.
        categories.getAdapter().getView(4, null, categories).performClick();
        assertTrue(genres.insideCategory());
        // The radios list is looked up again on each poll because it may not exist until the
        // category is opened.
        Launch.waitFor(() -> genres.getView().findViewById(R.id.radios_list) != null
                && ((ListView) genres.getView().findViewById(R.id.radios_list)).getCount() == 15);
        ListView radios = list(genres, R.id.radios_list);
        // Position i must hold ID 2*(i+1): position 0 gives "2" and position 14 gives "30".
        for (int i = 0; i < 15; i++)
            assertEquals(String.valueOf(2 * (i + 1)), ((Radio) radios.getItemAtPosition(i)).ID());

        // Selecting the already selected genre tab again must leave the category.
        tabs.getTabAt(3).select();
        assertFalse(genres.insideCategory());
    }

    @Test
    public void favouritesListTheHeartedRadiosByNameAndRefreshOnEverySwitch() throws Exception {
        MainActivity main = Launch.main().get();
        RadioSegmentFragment favourites = null;
        // If no fragment is flagged isFavorites, favourites stays null and the next line throws.
        for (RadioSegmentFragment f : Tabs.all(main, RadioSegmentFragment.class))
            if (f.isFavorites) favourites = f;
        TextView empty = favourites.getView().findViewById(R.id.empty_list_text);
        Launch.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        ListView all = Tabs.radiosList(main);
        Launch.waitFor(() -> all.getCount() >= 10);
        // Row 0 is built first and then reused for row 3, so a recycled row's genre text must be
        // cleared rather than kept from row 0.
        View recycled = all.getAdapter().getView(3, all.getAdapter().getView(0, null, all), all);
        assertEquals("", ((TextView) recycled.findViewById(R.id.radio_genre)).getText().toString());
        // Rows are hearted in the order 3, 0, 1, yet favourites must still list them by name.
        for (int position : new int[]{3, 0, 1}) {
            View row = all.getAdapter().getView(position, null, all);
            row.findViewById(R.id.radio_heart).performClick();
        }
        ListView listed = list(favourites, R.id.radios_list);
        Launch.waitFor(() -> listed.getCount() == 3);
        assertEquals(List.of("City FM 89", "Coast FM 90", "Sunset FM 92"), names(listed));
        assertEquals(View.GONE, empty.getVisibility());

        // A second tap on row 0's heart removes City FM 89, so the count drops from 3 to 2.
        all.getAdapter().getView(0, null, all).findViewById(R.id.radio_heart).performClick();
        Launch.waitFor(() -> listed.getCount() == 2);
        assertEquals(List.of("Coast FM 90", "Sunset FM 92"), names(listed));
    }

    @Test
    public void searchListsTheMatchingRadiosTapPlaysAndBackCloses() throws Exception {
        MainActivity main = Launch.main().get();
        main.findViewById(R.id.search_btn).performClick();
        // The search button only starts an intent; the test captures that intent and builds
        // SearchActivity from it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("night");
        Launch.waitFor(() -> {
            // The results fragment and its view may not exist yet, so both are fetched again on
            // each poll.
            androidx.fragment.app.Fragment shown = search.getSupportFragmentManager().findFragmentById(R.id.search_content);
            return shown != null && shown.getView() != null && list(shown, R.id.radios_list).getCount() == 3;
        });
        ListView found = list(search.getSupportFragmentManager().findFragmentById(R.id.search_content), R.id.radios_list);
        assertEquals(List.of("Night FM 91", "Night FM 101", "Night FM 111"), names(found));

        // Position 1 is expected to be Night FM 101; no row view is passed.
        found.performItemClick(null, 1, 1);
        Launch.waitFor(() -> RadioPlayer.instance(main).IsPlaying());
        assertEquals("Night FM 101", RadioPlayer.instance(main).getCurrentRadio().Name());

        search.findViewById(R.id.search_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void radioTunesLoadsItsPageStepsBackAndShowsTheDisclaimerOnce() throws Exception {
        MainActivity main = Launch.main().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        tabs.getTabAt(5).select();
        // Runs work queued on the main looper before the web view and the dialogs are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AdvancedWebView web = Tabs.fragment(main, RadioTunesFragment.class).getView().findViewById(R.id.webview_content);
        assertEquals("https://www.radiotunes.com/#popular", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, Tabs.all(main, MsgDialog.class).size());

        // With two history entries the web view has a page to go back to, so a back press must
        // call goBack once instead of leaving.
        shadowOf(web).pushEntryToHistory("https://www.radiotunes.com/#popular");
        shadowOf(web).pushEntryToHistory("https://www.radiotunes.com/jazz");
        Tabs.back(main);
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // After the dialog is dismissed, leaving tab 5 and returning to it must not show it again.
        Tabs.all(main, MsgDialog.class).get(0).dismiss();
        tabs.getTabAt(0).select();
        tabs.getTabAt(5).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, Tabs.all(main, MsgDialog.class).size());
    }

    @Test
    public void drawerRateOpensTheStoreAndShareSendsThePackageId() throws Exception {
        MainActivity main = Launch.main().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        // The Rate item must start an intent whose data is the store page for package
        // com.selvedex.sowl.
        assertEquals("market://details?id=com.selvedex.sowl", shadowOf(main).getNextStartedActivity().getDataString());

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser; the actual send intent and its text are in
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("com.selvedex.sowl"));
        assertFalse(text.contains("%x%"));
    }

    @Test
    public void bannersShowOnlyWhenTheAppCenterEnablesAds() throws Exception {
        // The object is changed in place and set back to false in finally, so a failure here does
        // not leave ads on for later launches.
        JSONObject settings = Launch.server().settings();
        try {
            settings.put("ads_enabled", true);
            MainActivity main = Launch.main().get();
            assertTrue(((LinearLayout) main.findViewById(R.id.main_banner)).getChildAt(0) instanceof AdView);
            main.findViewById(R.id.search_btn).performClick();
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertTrue(((LinearLayout) search.findViewById(R.id.search_banner)).getChildAt(0) instanceof AdView);
            // The player banner is reached by playing row 0 so that the mini player shows, then
            // opening the big player.
            Tabs.tap(main, Tabs.radiosList(main), 0);
            Tabs.openBigPlayer(main);
            assertTrue(((LinearLayout) main.findViewById(R.id.player_banner)).getChildAt(0) instanceof AdView);
        } finally {
            settings.put("ads_enabled", false);
        }
        // A fresh launch after ads are switched off must leave the main banner container empty.
        MainActivity main = Launch.main().get();
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.main_banner)).getChildCount());
    }
}
