/*
 * Binds a list of Category objects to list rows, each showing the name, the count in parentheses
 * and an icon. A click on a row passes its Category to displayRadios on the
 * CategoryContentFragment given through setWrapper, so setWrapper must be called before any row is
 * clicked.
 */
package radios.selvedex.com.radios.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvedex.sowl.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import radios.selvedex.com.radios.Classes.Category;
import radios.selvedex.com.radios.Fragments.CategoryContentFragment;

public class CategoryAdapter extends BaseAdapter{

    private CategoryContentFragment wrapper;
    public void setWrapper(CategoryContentFragment wrapper){
        this.wrapper = wrapper;
    }

    private Context context;
    private ArrayList<Category> items;
    public CategoryAdapter(Context context,ArrayList<Category> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position.
        return items == null ? 0: items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_category,parent,false);

        final Category c = items.get(position);
        ((TextView)view.findViewById(R.id.category_name)).setText(c.ShowName());

        ((TextView)view.findViewById(R.id.category_count)).setText("(" + c.Count() + ")");

        ImageView imageView = view.findViewById(R.id.category_icon);
        // The placeholder goes in first so a recycled row never keeps the previous category's
        // icon. When there is no icon, any pending Picasso request for this view is cancelled so
        // it cannot overwrite the placeholder later.
        imageView.setImageResource(R.drawable.item);

        if(c.hasIcon())
            Picasso.get().load(c.Icon()).into(imageView);
        else
            Picasso.get().cancelRequest(imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrapper.displayRadios(c);
            }
        });

        return view;
    }
}
