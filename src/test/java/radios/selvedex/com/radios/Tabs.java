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
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static ListView radiosList(MainActivity main) {
        return fragment(main, RadiosListFragment.class).getView().findViewById(R.id.radios_list);
    }

    /** Taps a row of a list and waits until the mini player shows its radio. */
    public static Radio tap(MainActivity main, ListView list, int position) throws Exception {
        Launch.waitFor(() -> list.getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Launch.waitFor(() -> main.findViewById(R.id.mini_player).getVisibility() == View.VISIBLE);
        return (Radio) list.getItemAtPosition(position);
    }
}
