/*
 * Pages through the song list from API.getSongs and appends each page to a single list shown in a
 * ListView. The first page is requested at the end of Start, and later pages are requested when
 * scrolling nears the end. The count of items already held is sent as the skip offset. loadingMore
 * keeps requests from overlapping.
 */
package radios.selvedex.com.radios.Fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.selvedex.com.radios.Adapters.MainPagerAdapter;
import radios.selvedex.com.radios.Adapters.RadioAdapter;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Classes.RadioPlayer;
import radios.selvedex.com.radios.Helpers.API;
import radios.selvedex.com.radios.VALUES;

public class RadiosListFragment extends BaseFragment {

	public MainPagerAdapter mainAdapter;

	private RadioAdapter adapter;

	private ArrayList<Radio> radios = new ArrayList<>();

	/**
	 * True while a request is outstanding; only the success callback resets it.
	 */
	private boolean loadingMore = false;

	@Override
	public void Layout() {
		layout = R.layout.fragment_radios;
	}

	@Override
	public void Start() {
		ListView list = findViewById(R.id.radios_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
				// Paging from scroll starts only once the list holds at least 10 items, so scroll
				// events on the empty or short first list do not fire requests.
				if (radios.size() < 10) return;
				if (loadingMore) return;

				// fetch the next page when within 5 rows of the end
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
					loadMoreRadios();
				}
			}
		});

		findViewById(R.id.loading).setVisibility(View.GONE);

		// The adapter wraps this same list object, so items appended later appear after
		// notifyDataSetChanged.
		adapter = new RadioAdapter(getContext(), radios);
		list.setAdapter(adapter);

		loadMoreRadios();
	}

	private void loadMoreRadios() {
		if (loadingMore) return;
		loadingMore = true;
		// The skip offset radios.size() is read when the request is made; with 20 items held, the
		// server is asked to skip 20.
		API.getSongs(getContext(), new ParamAction<ArrayList<Radio>>() {
			@Override
			public void Do(ArrayList<Radio> value) {
				for (Radio r : value) {
					radios.add(r);
				}
				adapter.notifyDataSetChanged();

				loadingMore = false;
			}
		}, radios.size());
	}

}
