/*
 * Shows the categories of one kind, given in category, as a list. Start requests them through API,
 * and the callback fills the ListView with a CategoryAdapter that gets wrapper so it can reach the
 * hosting CategoryContentFragment, then hides the loading panel.
 */
package radios.selvedex.com.radios.Fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.selvedex.com.radios.Adapters.CategoryAdapter;
import radios.selvedex.com.radios.Classes.Category;
import radios.selvedex.com.radios.Helpers.API;

public class CategoryFragment extends BaseFragment {

    private ArrayList<Category> cats = new ArrayList<Category>();

    public CategoryContentFragment wrapper;
    /**
     * Passed unchanged to API.getCategories, and set by CategoryContentFragment before Start.
     */
    public String category;

    @Override
    public void Layout() {
        layout = R.layout.fragment_categories;
    }

    @Override
    public void Start() {
        API.getCategories(getContext(), category, new ParamAction<ArrayList<Category>>() {
            @Override
            public void Do(ArrayList<Category> categories) {
                cats = categories;
                ListView list = findViewById(R.id.list_categories);
                final CategoryAdapter adapter = new CategoryAdapter(getContext(),categories);
                // wrapper must be set before Start runs, or the adapter receives null.
                adapter.setWrapper(wrapper);
                list.setAdapter(adapter);

                LinearLayout load = findViewById(R.id.loading);
                // The loading panel stays visible until the first result arrives.
                load.setVisibility(View.GONE);
            }

        });

    }
}
