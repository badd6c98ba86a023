/*
 * Hosts one category tab, either genre or artist, and swaps between the category list and the
 * radios of one chosen category inside the same container. Start gives the container a
 * tab-specific id and shows a CategoryFragment that points back here as its wrapper. displayRadios
 * shows a RadioSegmentFragment, loads its first radios and wires loading of further batches, and
 * returnToCategory goes back and drops the radios fragment so late callbacks are ignored.
 */
package radios.selvedex.com.radios.Fragments;

import androidx.fragment.app.Fragment;

import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Helpers.LayoutHelper;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Adapters.MainPagerAdapter;
import radios.selvedex.com.radios.Classes.Category;
import radios.selvedex.com.radios.Classes.Radio;

public class CategoryContentFragment extends BaseFragment {
    public String category = "";
    int selected;
    /**
     * Start replaces the content_frame id with one of these, so setFragment targets this tab's own
     * container; a category other than "genre" gets the artist id.
     */
    int GENRES_ID = 23;
    int ARTISTS_ID = 24;
    Fragment current;

    CategoryFragment categoriesFragment;
    RadioSegmentFragment radiosFragment;

    public MainActivity main;

    /**
     * True while the radios of a category are shown rather than the category list.
     */
    public boolean insideCategory () {
        return current == radiosFragment;
    }
    
    public MainPagerAdapter adapter;


    @Override
    public void Layout() {
        layout = R.layout.content_frame;
    }

    @Override
    public void Start() {
        categoriesFragment = new CategoryFragment();
        categoriesFragment.wrapper = this;


        if(category.equals("genre")){
            findViewById(R.id.content_frame).setId(GENRES_ID);
            selected = GENRES_ID;
        } else {
            findViewById(R.id.content_frame).setId(ARTISTS_ID);
            selected = ARTISTS_ID;

        }


        categoriesFragment.category = category;
        setFragment(categoriesFragment);
    }

    private void setFragment(Fragment frag) {
        // Uses MainActivity.me's fragment manager with the renamed container id, and records the
        // fragment for insideCategory and returnToCategory.
        LayoutHelper.setFragment(MainActivity.me.getSupportFragmentManager(), selected, frag);
        current = frag;
    }

    public void displayRadios(final Category cat) {
        radiosFragment = new RadioSegmentFragment();
        radiosFragment.adapter = adapter;
        // Each further load asks for radios starting at the count already held, as an offset.
        radiosFragment.onMoreLoaded = new ParamAction<Action>() {
            @Override
            public void Do(final Action after) {
                cat.getMoreRadios(getContext(), radiosFragment.radios.size(), new ParamAction<ArrayList<Radio>>() {
                    @Override
                    public void Do(ArrayList<Radio> radios) {
                        // returnToCategory sets radiosFragment to null, so late callbacks are
                        // ignored.
                        if(radiosFragment != null) {
                            for(Radio radio: radios) {
                                radiosFragment.radios.add(radio);
                                radiosFragment.update();
                            }
                            // after.Do only runs for a batch of 10 or more radios; for example, a
                            // batch of 7 adds those radios and leaves after uncalled.
                            if(radios.size() >= 10) {
                                after.Do();
                            }
                        }

                    }
                });
            }
        };
        setFragment(radiosFragment);

        // The first list is requested after the fragment is set, and it is skipped if the user has
        // already gone back.
        cat.getRadios(getContext(), new ParamAction<ArrayList<Radio>>() {
            @Override
            public void Do(ArrayList<Radio> radios) {
                if(radiosFragment != null)
                    radiosFragment.setRadios(radios);
            }
        });
    }

    public void returnToCategory() {
        // Already on the list, so the fragment is not set again.
        if(current == categoriesFragment) return;
        setFragment(categoriesFragment);
        radiosFragment = null;
    }
}
