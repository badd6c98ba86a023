/*
 * Runs a search screen that queries the API on every change to the text field and shows the
 * matching radios in a results fragment inside search_content. The keyboard is raised on open, and
 * a response replaces the results only if its query still equals the field's current text.
 */
package radios.selvedex.com.radios.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvedex.appcenter.Selvedex.Ads;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseActivity;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Fragments.RadioSegmentFragment;
import radios.selvedex.com.radios.Helpers.API;

public class SearchActivity extends BaseActivity {

    private RadioSegmentFragment resultsFragment;

    @Override
    public void Layout() {
        // Supplies the layout resource through the inherited layout field instead of calling
        // setContentView here.
        layout = R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout banner = findViewById(R.id.search_banner);
        Ads.banner(banner);

        final EditText input = findViewById(R.id.search_text);

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested both directly and through the window's soft input state, so it
        // opens with focus on the search field.
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        input.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                // Every change sends its own request, including clearing the field, which searches
                // for the empty string.
                refreshSearch(input);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView search_back = findViewById(R.id.search_back);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setFragment() {
        setFragment(resultsFragment, R.id.search_content);
    }

    /**
     * Each response for the text still in the search field builds a new RadioSegmentFragment and
     * replaces the shown one; a response for an earlier text is dropped.
     */
    private void refreshSearch(final String input) {
        API.searchSongs(this, input, new ParamAction<ArrayList<Radio>>() {
            @Override
            public void Do(ArrayList<Radio> radios) {
                if (!input.equals(((EditText) findViewById(R.id.search_text)).getText().toString()))
                    return;
                resultsFragment = new RadioSegmentFragment();
                resultsFragment.setRadios(radios);
                setFragment();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the screen, the same as the back arrow.
        finish();
    }
}
