package radios.selvedex.com.radios.Youtube;

import android.content.Context;

import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Request.HttpParameters;
import com.torrarel.appbase.Request.HttpResponse;
import com.torrarel.appbase.Request.http;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One video found by YoutubeApi. DownloadURL asks the MP3 converter for its MP3, with the token
 * that VALUES.init stored, and hands the MP3 URL to the listeners once it is ready.
 */
public class YoutubeVideoItem {

    public static String CONVERTER_URL = "https://mp3-youtube.download/api/";

    /**
     * Milliseconds between two questions to the converter while it converts.
     */
    private static final int POLL_INTERVAL = 1000;

    private String id, title, description, thumbnail;
    private ArrayList<ParamAction<String>> urlListeners = new ArrayList<>();

    public YoutubeVideoItem(String id, String title, String description, String thumbnail) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getThumbnail() { return thumbnail; }

    public void addOnURLReadyListener(ParamAction<String> listener) {
        urlListeners.add(listener);
    }

    /**
     * The converter answers {progress} while it works and {progress: 100, url} when done. A failed
     * request ends the conversion without calling the listeners.
     */
    public void DownloadURL(final Context ctx, final ParamAction<Integer> progress) {
        HttpParameters parameters = new HttpParameters();
        parameters.set("v", id);
        parameters.set("token", SecurePreferences.getStringValue(ctx, "apiToken", ""));

        http.get(CONVERTER_URL + "convert").setParameters(parameters).onSuccess(new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse response) {
                JSONObject json = response.getJson();
                if (json == null) return;

                progress.Do(json.optInt("progress"));
                String url = json.optString("url");
                if (!url.isEmpty()) {
                    for (ParamAction<String> listener : urlListeners)
                        listener.Do(url);
                    return;
                }

                AppHelper.Delay(POLL_INTERVAL, new Action() {
                    @Override
                    public void Do() {
                        DownloadURL(ctx, progress);
                    }
                });
            }
        }).onError(new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse response) {
            }
        }).Run();
    }
}
