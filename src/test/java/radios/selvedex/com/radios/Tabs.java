package radios.selvedex.com.radios;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Test helper: the fragment of a given class that an activity holds. */
public class Tabs {
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }
}
