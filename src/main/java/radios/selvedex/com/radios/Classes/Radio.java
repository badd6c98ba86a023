/*
 * Holds one station or song, read from JSON or given directly, together with its playback state:
 * the pooled player it takes from RadioPlayer and whether that player has finished loading.
 * PreparePlayer takes a free player and hands this radio to it. finishLoadingStream marks the
 * radio loaded and lets RadioPlayer start it if it is still the current radio. DestroyPlayer
 * destroys the player once it is not playing and drops the reference. Images load through Picasso
 * or Glide, and favorites are rows in a local favorites table keyed by the numeric ID.
 */
package radios.selvedex.com.radios.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Utilities.ParamAction;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import radios.selvedex.com.radios.Helpers.ListenerService;

public class Radio {
    public boolean isASong = false;
    ExoRadioPlayer exoplayer;
    private boolean playerLoaded = false;
    private boolean connectionError = false;
    private String id;
    private String url;
    private String name;
    private String image;
    private Category artist;
    private String spotify;

    /**
     * ID, name, url and image are required and throw JSONException when absent. artist and spotify
     * stay null unless present, which hasArtist and hasSpotify test.
     */
    public Radio(Context c, JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("ID");
        name = jsonObject.getString("name");
        url = jsonObject.getString("url");
        image = jsonObject.getString("image");

        if (jsonObject.has("artist")) {
            artist = new Category(c, jsonObject.getJSONObject("artist"));
        }

        if (jsonObject.has("spotify")) {
            spotify = jsonObject.getString("spotify");
        }
    }

    public Radio(String _id, String _name, String _url, String _img) {
        id = _id;
        url = _url;
        name = _name;
        image = _img;
    }

    public String ID() {
        return id;
    }

    public String Name() {
        return name;
    }

    public String URL() {
        return url;
    }

    public boolean hasArtist() {
        return artist != null;
    }

    public Category getArtist() {
        return artist;
    }

    public boolean hasSpotify() {
        return spotify != null;
    }

    public String getSpotify() {
        return spotify;
    }

    /**
     * Shows the icon while loading. Any exception from Picasso is ignored, leaving the view as it
     * was.
     */
    public void LoadImageView(ImageView v) {
        try {
            Picasso.get().load(image).placeholder(R.drawable.icon).into(v);
        } catch (Exception e) {
        }
    }

    /**
     * onLoaded runs only from onResourceReady, so it is not called when the load fails.
     */
    public void getBitamp(Context context, ParamAction<Bitmap> onLoaded) {
        Glide.with(context).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                onLoaded.Do(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

    }

    private ImageView loadingView;

    public boolean PlayerLoaded() {
        return playerLoaded;
    }

    public boolean ConnectionError() {
        return connectionError;
    }

    public ExoRadioPlayer getExoplayer() {
        return exoplayer;
    }

    /**
     * A playing player is left alone, so callers must stop it first. Otherwise both flags reset,
     * so a later PreparePlayer starts from scratch.
     */
    public void DestroyPlayer(Context context) {
        if (exoplayer == null)
            return;

        if (exoplayer.isPlaying())
            return;

        connectionError = false;
        playerLoaded = false;

        exoplayer.Destroy(context);
        exoplayer = null;

        if (loadingView != null)
            loadingView = null;
    }

    /**
     * Has no effect while a player is held. An exception from prepareRadio leaves exoplayer set.
     */
    public void PreparePlayer(Context context) throws Exception {
        if (exoplayer != null)
            return;

        exoplayer = RadioPlayer.instance(context).getFreeExoplayer(context);
        exoplayer.prepareRadio(this);
    }

    /**
     * RadioPlayer ignores this unless the radio is still current, so a preloaded neighbour just
     * stays loaded until it is played.
     */
    public void finishLoadingStream(Context context) {
        playerLoaded = true;

        RadioPlayer.instance(context).FinishLoadingRadio(this);
    }

    // FAVORITES
    public boolean SwitchFavorite(Context c) {
        boolean isFavorite;
        String idLiteral = idLiteral();
        // Toggles the favorite. With no row it inserts one and returns true; with an existing row
        // it deletes it and returns false. ListenerService is called with like either way.
        if (LocalDatabase.getInstance(c).get("SELECT * FROM favorites WHERE ID = " + idLiteral).size() == 0) {
            LocalDatabase.getInstance(c).query("INSERT INTO favorites (ID) VALUES (" + idLiteral + ")");
            ListenerService.exec("like", "");
            isFavorite = true;
        } else {
            LocalDatabase.getInstance(c).query("DELETE FROM favorites WHERE ID = " + idLiteral);
            ListenerService.exec("like", "");
            isFavorite = false;
        }


        return isFavorite;
    }

    public boolean isFavorite(Context c) {
        LocalDatabase d = LocalDatabase.getInstance(c);
        if (d == null)
            return false;

        try {
            return d.get("SELECT * FROM favorites WHERE ID = " + idLiteral()).size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses and reprints the ID, so " 042 " becomes 42 and only a plain number enters the SQL
     * text. A non-numeric ID throws NumberFormatException, which isFavorite turns into false and
     * SwitchFavorite passes on.
     */
    private String idLiteral() {
        return String.valueOf(Long.parseLong(id.trim()));
    }

    /**
     * Joins every favorite ID with commas and no trailing comma. Rows 4, 9 and 12 give 4,9,12, and
     * no rows give an empty string.
     */
    public static String getFavorites(Context c) {
        ArrayList<HashMap<String, String>> list = LocalDatabase.getInstance(c).get("SELECT ID FROM favorites");
        String favs = "";
        for (int i = 0; i < list.size(); i++) {
            favs += list.get(i).get("ID");
            if (i < list.size() - 1)
                favs += ",";
        }
        return favs;
    }
}
