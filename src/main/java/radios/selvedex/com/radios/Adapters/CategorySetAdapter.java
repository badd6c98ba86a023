/*
 * Shows categories three to a row, binding each row from one CategorySet. The set fills the slots
 * cat1, cat2 and cat3 with an icon and a name, and any slot the set does not fill is hidden. Icons
 * load through Glide over a placeholder. Clicking a slot hands that slot's Category to
 * displayRadios on the CategoryContentFragment set by setWrapper, which must be set before a
 * click.
 */
package radios.selvedex.com.radios.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvedex.sowl.R;

import java.util.ArrayList;

import radios.selvedex.com.radios.Classes.Category;
import radios.selvedex.com.radios.Classes.CategorySet;
import radios.selvedex.com.radios.Fragments.CategoryContentFragment;

public class CategorySetAdapter extends BaseAdapter {

    private CategoryContentFragment wrapper;
    public void setWrapper(CategoryContentFragment wrapper){
        this.wrapper = wrapper;
    }

    private Context context;
    private ArrayList<CategorySet> items;
    public CategorySetAdapter(Context context,ArrayList<CategorySet> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must not be null, because there is no empty fallback here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if(v == null)
            v = LayoutInflater.from(context).inflate(R.layout.adapter_category_set,parent,false);

        CategorySet set = items.get(position);
        // Count is how many slots the set filled, from 1 to 3. For example, a set holding two
        // categories shows cat1 and cat2 and sets cat3 to GONE.
        int length = set.Count();

        // Slot 0 is read without a check, so every set passed in must hold at least one category.
        // A fresh CategorySet holds none.
        Category it = set.getCategory(0);
        ImageView cat1_image = v.findViewById(R.id.cat1_image);
        cat1_image.setImageResource(R.drawable.item);

        if(it.hasIcon())
            Glide.with(cat1_image).load(it.Icon()).into(cat1_image);

        ((TextView)v.findViewById(R.id.cat1_name)).setText(it.ShowName());

        LinearLayout cat1 = v.findViewById(R.id.cat1);
        LinearLayout cat2 = v.findViewById(R.id.cat2);
        LinearLayout cat3 = v.findViewById(R.id.cat3);

        // Each listener captures its own final copy, because it is reassigned for the later slots.
        final Category it1 = it;
        cat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrapper.displayRadios(it1);
            }
        });

        // The else branches below set unused slots to GONE. This way a recycled row that showed
        // three categories does not keep stale slots when it is bound to a shorter set.
        if(length > 1){
            // recycled rows may have had this slot hidden
            cat2.setVisibility(View.VISIBLE);
            it = set.getCategory(1);
            ImageView cat2_image = v.findViewById(R.id.cat2_image);
            cat2_image.setImageResource(R.drawable.item);

            if(it.hasIcon())
                Glide.with(cat2_image).load(it.Icon()).into(cat2_image);

            ((TextView)v.findViewById(R.id.cat2_name)).setText(it.ShowName());

            final Category it2 = it;
            cat2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapper.displayRadios(it2);
                }
            });

            if(length > 2){
                cat3.setVisibility(View.VISIBLE);
                it = set.getCategory(2);
                ImageView cat3_image = v.findViewById(R.id.cat3_image);
                cat3_image.setImageResource(R.drawable.item);

                if(it.hasIcon())
                    Glide.with(cat3_image).load(it.Icon()).into(cat3_image);

                ((TextView)v.findViewById(R.id.cat3_name)).setText(it.ShowName());

                final Category it3 = it;
                cat3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wrapper.displayRadios(it3);
                    }
                });
            }else{
                cat3.setVisibility(View.GONE);
            }
        }else{
            cat2.setVisibility(View.GONE);
            cat3.setVisibility(View.GONE);
        }

        return v;
    }
}
