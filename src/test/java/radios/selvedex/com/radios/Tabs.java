package radios.selvedex.com.radios;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selvedex.sowl.R;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Fragments.RadiosListFragment;
import replacement.Launch;

/** Test helpers: reaching a tab's fragment and playing a radio the way a user does. */
public class Tabs {
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        java.util.List<T> found = all(activity, type);
        if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName());
        return found.get(0);
    }

    public static <T extends Fragment> java.util.List<T> all(FragmentActivity activity, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) found.add(type.cast(f));
        return found;
    }

    /** Pops the started services up to the first one of the given class. */
    public static android.content.Intent startedService(Class<?> service) {
        android.content.Intent intent;
        do {
            intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    public static ListView radiosList(MainActivity main) {
        return fragment(main, RadiosListFragment.class).getView().findViewById(R.id.radios_list);
    }

    /** Opens the big player from the mini player and waits until it covers the tabs. */
    public static void openBigPlayer(MainActivity main) throws Exception {
        main.findViewById(R.id.mini_player).performClick();
        Launch.waitFor(() -> main.findViewById(R.id.main_content).getVisibility() == View.GONE);
    }

    public static void back(MainActivity main) {
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list and waits until the mini player shows its radio. */
    public static Radio tap(MainActivity main, ListView list, int position) throws Exception {
        Launch.waitFor(() -> list.getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Launch.waitFor(() -> main.findViewById(R.id.mini_player).getVisibility() == View.VISIBLE);
        return (Radio) list.getItemAtPosition(position);
    }
}
