/*
 * Checks the BaseActivity layer and two pager widgets of the app base under Robolectric. Screen is
 * the smallest subclass that gives BaseActivity a layout with a content frame. The tests drive it
 * through ActivityController and call idle so that work posted to the main looper, such as
 * fragment transactions and pager page creation, has run before each assertion. The cases are
 * queued dialog and fragment transactions held while paused, the finish-all chain, result delivery
 * to listeners and fragments, the static current-activity reference, and keeping a tab strip and a
 * pager in step.
 */
package com.torrarel.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseActivity;
import com.torrarel.appbase.Base.ItemPagerAdapter;
import com.torrarel.appbase.Widgets.TabbedPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Only sets the layout resource. Its content_frame is the container that the fragment tests
     * below target.
     */
    public static class Screen extends BaseActivity {
        @Override
        public void Layout() {
            layout = R.layout.content_frame;
        }
    }

    /**
     * Runs everything queued on the main looper, so posted transactions and pager layouts are
     * finished before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsAndFragmentsWaitWhilePausedAndComeOnResume() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        // The screen is paused before anything is queued, so both transactions must be held. The
        // checks after idle show neither is added until resume.
        controller.pause();
        DialogFragment dialog = new DialogFragment();
        Fragment fragment = new Fragment();
        screen.EnqueueDialog(dialog);
        screen.setFragment(fragment, R.id.content_frame);
        idle();
        assertFalse(dialog.isAdded());
        assertFalse(fragment.isAdded());

        controller.resume();
        idle();
        assertTrue(dialog.isAdded());
        assertTrue(fragment.isAdded());

        // A dismissal is held the same way: the dialog stays added while paused and is removed
        // only after resume.
        controller.pause();
        screen.EnqueueDismissDialog(dialog);
        idle();
        assertTrue(dialog.isAdded());
        controller.resume();
        idle();
        assertFalse(dialog.isAdded());
    }

    public static class ResultFragment extends Fragment {
        int request;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            request = requestCode;
        }
    }

    @Test
    public void finishAllEndsTheChainResultsReachFragmentsAndActionsOnceAndDestroyedScreensAreLetGo() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen second = Robolectric.buildActivity(Screen.class).setup().get();
        Screen third = Robolectric.buildActivity(Screen.class).setup().get();
        // FinishALl on the last of three screens leaves all three finishing.
        third.FinishALl();
        assertTrue(first.isFinishing() && second.isFinishing() && third.isFinishing());

        List<BaseActivity.ActivityResult> results = new ArrayList<>();
        // Two results reach the screen but the listener records only one entry. That entry is
        // request 5 with result code -1, which it reports as "OK".
        second.AddOnActivityResult(results::add);
        second.onActivityResult(5, -1, null);
        second.onActivityResult(6, 0, null);
        assertEquals(1, results.size());
        assertEquals(5, results.get(0).request);
        assertEquals("OK", results.get(0).result);

        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        ResultFragment fragment = new ResultFragment();
        controller.get().setFragment(fragment, R.id.content_frame);
        idle();
        // The fragment's request code 7 must return to the fragment's own onActivityResult.
        // receiveResult delivers the result through the activity with result code -1.
        fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent, -1, null);
        assertEquals(7, fragment.request);
        // After the full pause, stop and destroy sequence, the static currentActivty field is
        // null, so the destroyed screen is no longer referenced.
        controller.pause().stop().destroy();
        assertNull(BaseActivity.currentActivty);
    }

    @Test
    public void itemPagerRendersEachPageWithItsPositionFromItsLayout() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        // The pager gets an id and is added under the content frame so that it is attached and
        // laid out with the screen.
        pager.setId(R.id.main_frame);
        ((android.view.ViewGroup) screen.findViewById(R.id.content_frame)).addView(pager);
        List<Integer> rendered = new ArrayList<>();
        // The adapter inflates dialog_simple for each of its 3 pages and calls back with the
        // page's view and position. The callback records a position only when that view contains
        // dialog_msg, which proves the page came from that layout.
        pager.setAdapter(new ItemPagerAdapter(screen, R.layout.dialog_simple, 3, page -> {
            if (page.view.findViewById(R.id.dialog_msg) != null) rendered.add(page.position);
        }));
        idle();
        // ViewPager's default offscreen limit of one creates pages 0 and 1 first. Moving to page 2
        // creates the third.
        assertEquals(List.of(0, 1), rendered);
        pager.setCurrentItem(2);
        idle();
        assertEquals(List.of(0, 1, 2), rendered);
    }

    @Test
    public void tabbedPagerKeepsItsTabAndPageInStep() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TabbedPager tabbed = new TabbedPager(screen, null);
        tabbed.AddTab("one");
        tabbed.AddTab("two");
        tabbed.AddTab("three");
        // The widget's first child is cast as the tab strip and its second as the pager.
        TabLayout tabs = (TabLayout) tabbed.getChildAt(0);
        ViewPager pager = (ViewPager) tabbed.getChildAt(1);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return 3; }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Selecting a tab moves the pager, and moving the pager selects the tab. Both directions
        // take effect without an idle.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
