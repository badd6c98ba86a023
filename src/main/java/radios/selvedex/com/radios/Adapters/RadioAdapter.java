/*
 * Binds Radio objects to list rows that show the name, the artist name, an icon, a Spotify
 * indicator and a heart for the favorite state. Tapping the heart toggles the favorite through
 * Radio.SwitchFavorite. When removeList is set, unfavoriting also animates the row out of that
 * list through ListviewAnimationHelper, which gets this adapter and the same items list.
 */
package radios.selvedex.com.radios.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvedex.sowl.R;

import java.util.ArrayList;

import radios.selvedex.com.radios.Classes.ListviewAnimationHelper;
import radios.selvedex.com.radios.Classes.Radio;

public class RadioAdapter extends BaseAdapter {

    /**
     * When this is non-null, unfavoriting a row animates its removal from this ListView; otherwise
     * only the heart icon changes.
     */
    public ListView removeList = null;

    private Context context;
    private ArrayList<Radio> items;

    public RadioAdapter(Context context,ArrayList<Radio> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.adapter_radio,parent,false);

        final Radio rad = items.get(position);
        ((TextView)view.findViewById(R.id.radio_name)).setText(rad.Name());

        TextView tv = view.findViewById(R.id.radio_genre);
        if(rad.hasArtist()){
            tv.setText(rad.getArtist().Name());
        }else{
            tv.setText("");
        }

        ImageView imageView = view.findViewById(R.id.radio_icon);
        // The placeholder is set before LoadImageView so a recycled row starts from it rather than
        // from the previous radio's icon.
        imageView.setImageResource(R.drawable.item);

        rad.LoadImageView(imageView);

        ImageView spotifyIndicator = view.findViewById(R.id.spotify_indicator);
        if(rad.hasSpotify())
            spotifyIndicator.setVisibility(View.VISIBLE);
        else
            spotifyIndicator.setVisibility(View.GONE);

        final ImageView heart = view.findViewById(R.id.radio_heart);

        if(rad.isFavorite(view.getContext())) {
            heart.setImageResource(R.drawable.favorite);
        }else{
            heart.setImageResource(R.drawable.unfavorite);
        }

        // The row view is captured so the listener can pass that exact row to animateRemoval.
        final View toremove = view;
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before SwitchFavorite runs at the end, so the icon set here
                // shows the state after the toggle. A radio that is not yet a favorite gets the
                // filled heart.
                if(!rad.isFavorite(heart.getContext())) {
                    heart.setImageResource(R.drawable.favorite);
                }else{
                    heart.setImageResource(R.drawable.unfavorite);

                    if(removeList != null) {
                        ListviewAnimationHelper helper = new ListviewAnimationHelper(RadioAdapter.this, removeList, items);
                        helper.animateRemoval(toremove);
                    }
                }

                rad.SwitchFavorite(context);
            }
        });

        return view;
    }
}
