/*
 * Searches YouTube for a typed query and lists the videos in a RecyclerView with previous and next
 * page buttons. A search starts from the keyboard's search action or the search button;
 * startSearch shows a progress dialog, runs the query through one shared YoutubeApi and hides the
 * keyboard. The search callback stores the results and posts to the handler, which shows an
 * interstitial, rebuilds the adapter, closes the dialog and redraws the pagination bar from the
 * api's page flags and paginationOffset. ShowWaiting and HideWaiting toggle a separate waiting
 * panel.
 */
package radios.selvedex.com.radios.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvedex.appcenter.Selvedex.Ads;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;
import java.util.List;

import radios.selvedex.com.radios.Adapters.MainPagerAdapter;
import radios.selvedex.com.radios.Youtube.YoutubeAdapter;
import radios.selvedex.com.radios.Youtube.YoutubeApi;
import radios.selvedex.com.radios.Youtube.YoutubeVideoItem;

public class DownloadMusicFragment extends BaseFragment{
    private YoutubeApi api;

    private ProgressDialog mProgressDialog;
    private RecyclerView mRecyclerView;
    private LinearLayout waiting;

    private EditText searchInput;

    private List<YoutubeVideoItem>  searchResults;

    private Handler handler;

    public MainPagerAdapter adapter;

    /**
     * Counts pages moved forward from the first result page; the previous button is only offered
     * while it is above 0.
     */
    private int paginationOffset = 0;

    private YoutubeAdapter youtubeAdapter;

    @Override
    public void Layout() {
        layout = R.layout.fragment_download;
    }

    @Override
    public void Start() {
        mProgressDialog = new ProgressDialog(getContext());
        searchInput     = findViewById(R.id.search_input);
        mRecyclerView   = findViewById(R.id.videos_recycler_view);

        mProgressDialog.setTitle("Searching...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        waiting = findViewById(R.id.youtube_waiting);

        // Created in Start, so posted runnables run on the thread that called Start.
        this.handler = new Handler();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false for the search action so default handling still runs, and true for
                // other actions, which consumes them without a search.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(v.getText().toString());
                    return false;
                } else {
                    return true;
                }

            }
        });


        ImageView searchbtn = findViewById(R.id.search_btn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = findViewById(R.id.search_input);
                String query = input.getText().toString();

                startSearch(query);

            }
        });
    }

    public void TakeBanner() {
    }

    private void startSearch(String q) {
        // Shown before the search and dismissed in the posted runnable once results arrive.
        mProgressDialog.show();
        searchOnYoutube(q);

        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide the keyboard
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(),
                0);
    }

    private void searchOnYoutube(final String keywords){
        final TextView emptyList = findViewById(R.id.empty_list);
        emptyList.setVisibility(View.GONE);
        // Created once and reused, so Next and Prev act on the same api as the last search.
        if(api == null) api = new YoutubeApi();

        api.Search(keywords, new ParamAction<ArrayList<YoutubeVideoItem>>() {
            @Override
            public void Do(ArrayList<YoutubeVideoItem> youtubeVideos) {
                searchResults = youtubeVideos;
                // Results may arrive off the UI thread, so view work is posted to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Ads.tryInterstitial(getContext());
                        fillYoutubeVideos();
                        mProgressDialog.dismiss();
                        initPagination();
                    }
                });
            }
        });
    }

    private void fillYoutubeVideos(){
        // A new adapter is built for each result list rather than the old one being updated.
        youtubeAdapter = new YoutubeAdapter(this, searchResults);
        mRecyclerView.setAdapter(youtubeAdapter);
        youtubeAdapter.notifyDataSetChanged();
    }

    public void ShowWaiting() {
        waiting.setVisibility(View.VISIBLE);
    }

    public void HideWaiting() {
        waiting.setVisibility(View.GONE);
    }

    /**
     * Called after each search result; the listeners are rebuilt every time.
     */
    private void initPagination() {
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paginationOffset++;
                mProgressDialog.show();

                api.Next();
            }
        };
        View.OnClickListener prev = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paginationOffset--;
                mProgressDialog.show();

                api.Prev();
            }
        };

        // For example, after one Next, paginationOffset is 1, so prev shows if the api reports a
        // previous page; on the first page it stays hidden.
        boolean prev_onscreen = api.hasPrevPage() && paginationOffset > 0;
        boolean next_onscreen = api.hasNextPage();

        LinearLayout wrapper = findViewById(R.id.pagination_top);
        wrapper.setVisibility(View.VISIBLE);
        // With neither button available, the whole bar is hidden.
        if(!next_onscreen && !prev_onscreen) {
            wrapper.setVisibility(View.GONE);
            return;
        }


        TextView bt_prev = findViewById(R.id.prev_top);
        // Both buttons are made visible first, because a hidden state from an earlier call would
        // otherwise persist.
        bt_prev.setVisibility(View.VISIBLE);
        if(prev_onscreen)
            bt_prev.setOnClickListener(prev);
        else
            bt_prev.setVisibility(View.GONE);

        TextView bt_next = findViewById(R.id.next_top);
        bt_next.setVisibility(View.VISIBLE);
        if(next_onscreen)
            bt_next.setOnClickListener(next);
        else
            bt_next.setVisibility(View.GONE);
    }
}
