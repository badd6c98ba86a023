/*
 * Shows a list of Radio items in a ListView in one of two modes, chosen by isFavorites before
 * Start runs. In list mode the owner passes the items through setRadios, and init is held back
 * until Start has run. In favorites mode the items are fetched with API.getSongs using the ids
 * from Radio.getFavorites, sorted by name, and fetched again whenever a "like" event fires. A tap
 * publishes the shown list to VALUES.currentList and plays the tapped item. Scrolling near the end
 * asks the owner for more items through onMoreLoaded.
 */
package radios.selvedex.com.radios.Fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import radios.selvedex.com.radios.Adapters.MainPagerAdapter;
import radios.selvedex.com.radios.Adapters.RadioAdapter;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Classes.RadioPlayer;
import radios.selvedex.com.radios.Helpers.API;
import radios.selvedex.com.radios.Helpers.ListenerService;
import radios.selvedex.com.radios.VALUES;

public class RadioSegmentFragment extends BaseFragment {

	public MainPagerAdapter adapter;
	/**
	 * The list the rows and the click handler read; it is replaced by setRadios in list mode and
	 * by each API response in favorites mode.
	 */
	public ArrayList<Radio> radios = new ArrayList<>();

	public boolean isFavorites = false;

	private RadioAdapter listAdapter;

	/**
	 * Paging gate: it is cleared when a request goes to onMoreLoaded and set again only when the
	 * owner runs the Action it was handed, so scroll events that keep firing do not repeat the
	 * request.
	 */
	private boolean moreToLoad = true;

	/**
	 * Gets an Action that the owner must run once more items are in place; while this is null,
	 * scrolling never asks for more.
	 */
	public ParamAction<Action> onMoreLoaded = null;

	/**
	 * initialized records that Start has run in list mode; waitForInit records a setRadios call
	 * that came before that, so Start can run the deferred init.
	 */
	private boolean initialized = false;
	private boolean waitForInit = false;

	@Override
	public void Layout() {
		layout = R.layout.fragment_radios;
	}

	@Override
	public void Start() {
		if (!isFavorites) {
			initialized = true;
			if (waitForInit) {
				init();
				waitForInit = false;
			}
		} else {
			init();
			// The fixed id means a later Start replaces this listener in ListenerService instead
			// of adding a second one for "like".
			ListenerService.add("like", "refreshFavorites", new ParamAction<Object>() {
				@Override
				public void Do(Object value) {
					getFavoriteRadios();
				}
			});
		}
	}

	/**
	 * Safe to call before the view exists: the list is stored and init runs from Start; after
	 * Start it rebuilds the adapter at once.
	 */
	public void setRadios(ArrayList<Radio> r) {
		this.radios = r;

		if (initialized) {
			init();
		} else {
			waitForInit = true;
		}
	}

	public void init() {
		initList();

		ListView list = findViewById(R.id.radios_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shared current list is set before playback starts, so the player sees the
				// same list the tapped position came from.
				VALUES.currentList = radios;
				Radio radio = radios.get(position);
				try {
					RadioPlayer player = RadioPlayer.instance(getContext());
					player.PlayRadio(radio);
				} catch (Exception e) {}
			}
		});

				list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!moreToLoad) return;
				if (onMoreLoaded == null) return;

				// ask for more items when within 5 rows of the end
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
					moreToLoad = false;
					if (onMoreLoaded != null) {
						onMoreLoaded.Do(new Action() {
							@Override
							public void Do() {
								moreToLoad = true;
							}
						});
					}
				}
			}
		});

		// In favorites mode the indicator is hidden here and hidden again when the response
		// arrives.
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	private void initList() {
		ListView list = findViewById(R.id.radios_list);

		if (!isFavorites) {
			listAdapter = new RadioAdapter(getContext(), radios);
			list.setAdapter(listAdapter);
		} else {
			getFavoriteRadios();
		}
	}

	private void getFavoriteRadios() {
		final ListView lv = findViewById(R.id.radios_list);

		// The favorites string is sent unchanged as the ids parameter of the "songs" endpoint.
		String fav = Radio.getFavorites(getContext());

		API.getSongs(getContext(), fav, new ParamAction<ArrayList<Radio>>() {
			@Override
			public void Do(ArrayList<Radio> value) {
				radios = value;

				// Orders by Name with String.compareTo, so the order is case-sensitive.
				Collections.sort(radios, new Comparator<Radio>() {
					@Override
					public int compare(Radio r1, Radio r2) {
						return r1.Name().compareTo(r2.Name());
					}
				});

				// A new adapter is needed because radios now points at the newly received list.
				listAdapter = new RadioAdapter(getContext(), radios);
				lv.setAdapter(listAdapter);

				findViewById(R.id.loading).setVisibility(View.GONE);

				TextView empty = findViewById(R.id.empty_list_text);
				// The empty-list text is shown only when the response gave no items.
				if (radios.size() == 0) {
					empty.setVisibility(View.VISIBLE);
				} else {
					empty.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Does nothing until an adapter exists; otherwise it redraws the rows from the current list.
	 */
	public void update() {
		if (listAdapter == null) return;

		listAdapter.notifyDataSetChanged();
	}

}
