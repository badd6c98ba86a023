/*
 * Supplies the fragments for the main screen's tabs to a FragmentStatePagerAdapter. getItem maps a
 * position to a tab name through an ordered list, and initTab creates that tab's fragment, wires
 * this adapter into it and keeps it in a field. The Artists, Favorites and RadioTunes getters
 * therefore return the most recently created instance, or null before the pager has asked for it.
 * selectedTab lets the caller send the artists or genres tab back to its category list when that
 * tab is selected.
 */
package radios.selvedex.com.radios.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torrarel.appbase.Base.BaseFragment;

import java.util.ArrayList;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Fragments.CategoryContentFragment;
import radios.selvedex.com.radios.Fragments.DownloadMusicFragment;
import radios.selvedex.com.radios.Fragments.RadioSegmentFragment;
import radios.selvedex.com.radios.Fragments.RadioTunesFragment;
import radios.selvedex.com.radios.Fragments.RadiosListFragment;
import radios.selvedex.com.radios.VALUES;

public class MainPagerAdapter extends FragmentStatePagerAdapter{

    private RadiosListFragment radiosFragment;

    private CategoryContentFragment artistsFragment;
    public CategoryContentFragment Artists(){
        return artistsFragment;
    }

    private CategoryContentFragment genresFragment;

    private RadioSegmentFragment favoritesFragment;
    public RadioSegmentFragment Favorites(){
        return favoritesFragment;
    }

    private RadioTunesFragment radioTunesFragment;
    public RadioTunesFragment RadioTunes(){
        return radioTunesFragment;
    }

    private DownloadMusicFragment downloadFragment;

    private MainActivity context;
    /**
     * This must equal the number of names getItem builds for this context: five, or six when the
     * download tab is shown. A larger value would make tabNames.get throw.
     */
    int numberOfTabs;
    public MainPagerAdapter(MainActivity context, int numberOfTabs) {
        super(context.getSupportFragmentManager());
        this.context = context;
        this.numberOfTabs = numberOfTabs;
    }

    private ArrayList<String> tabNames;

    @Override
    public Fragment getItem(int position) {
        // The list is rebuilt on every call so it follows the current VALUES.display_download
        // result. When the download tab is shown it takes position 0 and every other tab moves up
        // one; for example, artists becomes position 2 instead of 1.
        tabNames = new ArrayList<>();

        if(VALUES.display_download(context))
            tabNames.add("download");

        tabNames.add("radios");
        tabNames.add("artists");
        tabNames.add("genres");
        tabNames.add("favorites");
        tabNames.add("radio_tunes");

        return initTab(tabNames.get(position));
    }

    public void selectedTab(int position){
        // tabNames exists only after the pager's first getItem call, so any selection before that
        // is ignored.
        if(tabNames == null) return;

        String selected = tabNames.get(position);

        if(selected.equals("artists")){
            if(artistsFragment != null && artistsFragment.insideCategory())
                artistsFragment.returnToCategory();
        }

        if(selected.equals("genres")){
            if(genresFragment != null && genresFragment.insideCategory())
                genresFragment.returnToCategory();
        }
    }

    /**
     * A name that matches no case returns null. radio_tunes is the only tab that gets no reference
     * to this adapter.
     */
    private Fragment initTab(String type){
        BaseFragment fragment = null;
        switch (type){
            case "download":
                downloadFragment = new DownloadMusicFragment();
                downloadFragment.adapter = this;
                fragment = downloadFragment;
                break;
            case "radios":
                radiosFragment = new RadiosListFragment();
                radiosFragment.mainAdapter = this;
                fragment = radiosFragment;
                break;
            case "artists":
                artistsFragment = new CategoryContentFragment();
                artistsFragment.adapter = this;
                artistsFragment.category = "artist";
                fragment = artistsFragment;
                break;
            case "genres":
                genresFragment = new CategoryContentFragment();
                genresFragment.adapter = this;
                genresFragment.category = "genre";
                fragment = genresFragment;
                break;
            case "favorites":
                favoritesFragment = new RadioSegmentFragment();
                favoritesFragment.adapter = this;
                favoritesFragment.isFavorites = true;
                fragment = favoritesFragment;
                break;
            case "radio_tunes":
                radioTunesFragment = new RadioTunesFragment();
                fragment = radioTunesFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
