/*
 * Runs a keyword video search against the search endpoint, ten results per request, and turns each
 * JSON item into a YoutubeVideoItem. Search stores the keywords and the callback, then loads the
 * first page. Next and Prev reload using the page token from the last response, and hasNextPage
 * and hasPrevPage report whether such a token is held. The keywords, callback and tokens are
 * instance state shared by every load, so Search has to run before Next or Prev.
 */
package radios.selvedex.com.radios.Youtube;

import com.torrarel.appbase.Request.HttpParameters;
import com.torrarel.appbase.Request.HttpResponse;
import com.torrarel.appbase.Request.http;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video search in pages, against a search list web API: items with id.videoId and a snippet
 * (title, description, thumbnails), plus nextPageToken and prevPageToken. Next and Prev deliver
 * their page to the callback of the last Search.
 */
public class YoutubeApi {

    public static String BASE_URL = "https://www.googleapis.com/youtube/v3/";
    public static String KEY = "YOUR_YOUTUBE_API_KEY";

    private String keywords;
    private ParamAction<ArrayList<YoutubeVideoItem>> onResults;
    private String nextPage, prevPage;

    public void Search(String keywords, ParamAction<ArrayList<YoutubeVideoItem>> onResults) {
        this.keywords = keywords;
        this.onResults = onResults;
        load(null);
    }

    /**
     * When no next token is held, nextPage is null and this reloads the first page, so check
     * hasNextPage first.
     */
    public void Next() { load(nextPage); }

    public void Prev() { load(prevPage); }

    public boolean hasNextPage() { return nextPage != null; }

    public boolean hasPrevPage() { return prevPage != null; }

    /**
     * A failed request delivers an empty page with no further pages.
     */
    private void load(String pageToken) {
        HttpParameters parameters = new HttpParameters();
        parameters.set("part", "snippet");
        parameters.set("type", "video");
        // This is the page size: at most ten items per response.
        parameters.set("maxResults", 10);
        parameters.set("q", keywords);
        // Leaving pageToken out requests the first page.
        if (pageToken != null) parameters.set("pageToken", pageToken);
        parameters.set("key", KEY);

        http.get(BASE_URL + "search").setParameters(parameters).onSuccess(new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse response) {
                ArrayList<YoutubeVideoItem> videos = new ArrayList<>();
                JSONObject json = response.getJson();
                // has is checked before optString because optString returns "" for a missing key,
                // and "" would make hasNextPage report true.
                nextPage = json == null || !json.has("nextPageToken") ? null : json.optString("nextPageToken");
                prevPage = json == null || !json.has("prevPageToken") ? null : json.optString("prevPageToken");
                JSONArray items = json == null ? null : json.optJSONArray("items");
                // When the body is not JSON or has no items array, items is null and the callback
                // gets an empty page.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    JSONObject snippet = item.optJSONObject("snippet");
                    JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                    // Uses the default-size thumbnail. Without one the item gets a null thumbnail,
                    // and YoutubeAdapter then shows its placeholder.
                    JSONObject thumbnail = thumbnails == null ? null : thumbnails.optJSONObject("default");
                    // optString gives "" rather than null for a missing videoId, title or
                    // description.
                    videos.add(new YoutubeVideoItem(item.optJSONObject("id").optString("videoId"),
                            snippet.optString("title"), snippet.optString("description"),
                            thumbnail == null ? null : thumbnail.optString("url")));
                }
                onResults.Do(videos);
            }
        }).onError(new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse response) {
                // Both tokens are cleared so that the has methods report no further pages after a
                // failure.
                nextPage = null;
                prevPage = null;
                onResults.Do(new ArrayList<YoutubeVideoItem>());
            }
        }).Run();
    }
}
