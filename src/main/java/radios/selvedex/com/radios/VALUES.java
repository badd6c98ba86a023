/*
 * Holds app-wide static state and helpers for the radio app. The splash screen calls init, which
 * starts the player and checks connectivity; if offline it shows a toast and stops. Otherwise it
 * sets up the database, tells the splash screen loading is done, clears two cached preferences,
 * and fetches a web page asynchronously to extract and store a token. The remaining methods build
 * share, store and Spotify intents, and read display flags from secure preferences.
 */
package radios.selvedex.com.radios;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selvedex.sowl.R;
import com.torrarel.appbase.Database.DBConfig;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.ConnectionHelper;
import com.torrarel.appbase.Request.HttpResponse;
import com.torrarel.appbase.Request.http;
import com.torrarel.appbase.Utilities.ParamAction;

import de.adorsys.android.securestoragelibrary.SecurePreferences;
import de.adorsys.android.securestoragelibrary.SecureStorageException;

import java.util.ArrayList;

import radios.selvedex.com.radios.Activities.SplashActivity;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Classes.RadioPlayer;

public class VALUES
{
    public static int PRELOAD_RANGE = 2;
    public static String CONVERTER_PAGE = "https://mp3-youtube.download/en/faster-youtube-converter";
    public static ArrayList<Radio> lastHeard = new ArrayList<>();
    public static ArrayList<Radio> currentList;

    /**
     * Keeps up to 20 distinct radios, using equals. Once full, adding a 21st drops the oldest at
     * index 0, so the list stays in the order radios were first heard.
     */
    public static void NoteHeard(Radio r)
    {
        if(lastHeard.contains(r)) return;
        if(lastHeard.size() < 20)
            lastHeard.add(r);
        else {
            lastHeard.remove(0);
            lastHeard.add(r);
        }
    }



    public static void init(final SplashActivity ctx)
    {

        RadioPlayer.init(ctx);

        // Returns before the database is created, so later callers rely on db() to create it on
        // demand.
        if(!ConnectionHelper.ConnectedToInternet(ctx))
        {
            AppHelper.Toast(ctx, ctx.getString(R.string.no_internet));
            return;
        }

        initDB(ctx);



        getRadios(ctx);

        emptyCaches(ctx);

        http.get(CONVERTER_PAGE).onSuccess(new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse response) {

                // Extract the quoted value that follows "token = '" in the page
                String page = response.Response();
                // Example: a page containing "token = 'abc123';" yields abc123. The copy stops at
                // the next quote or at the end of the page. If the marker is absent, nothing is
                // stored.
                String marker = "token = '";
                int tokenStart = page.indexOf(marker);
                if(tokenStart < 0) return;

                tokenStart += marker.length();

                String token = "";
                for(int i = tokenStart; i < page.length() && page.charAt(i) != '\''; i++)
                    token += page.charAt(i);

                try {
                    // A storage failure is ignored, leaving any earlier value in place.
                    SecurePreferences.setValue(ctx, "apiToken", token);
                } catch (SecureStorageException e) {
                }
            }
        }).Run();

    }

    /**
     * Schema version 1 with a single favorites table keyed by an integer ID. The instance is not
     * kept here; db() gets it back through LocalDatabase.getInstance.
     */
    private static void initDB(Context ctx)
    {

        DBConfig config = new DBConfig(ctx);

        config.setVersion(1);

        config.AddQuery("CREATE TABLE favorites (ID INT, PRIMARY KEY(ID))");

        new LocalDatabase(ctx, config);

    }

    public static LocalDatabase db(Context ctx)
    {
        // Creates the database lazily when init never reached initDB, for example when it was
        // offline at startup.
        if(LocalDatabase.getInstance(ctx) == null) initDB(ctx);
        return LocalDatabase.getInstance(ctx);
    }

    private static void emptyCaches(Context ctx)
    {
        try{
            // Both entries are reset to empty strings on every startup that passes the
            // connectivity check.
            SecurePreferences.setValue(ctx, "category_country", "");
            SecurePreferences.setValue(ctx, "category_radio_genre", "");
        }catch (Exception e){}
    }

    private static void getRadios(final SplashActivity ctx)
    {
        if(!ConnectionHelper.ConnectedToInternet(ctx)) return;

        ctx.finishLoading(2);
    }

    public static void ShareApp(Context ctx) {
        try
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, AppHelper.String(ctx, "app_name"));
            // Replaces the %x% placeholder in the share text with the package id. Any failure,
            // including having no share target, is swallowed.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, AppHelper.String(ctx, "shareapp_content").replace("%x%", "com.selvedex.sowl"));
            ctx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        catch(Exception e){}
    }

    public static void appInStore(Context ctx) {
        try {
            // The market scheme opens the store app. If no activity handles it, the web page is
            // opened instead, and that second call is not guarded.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.selvedex.sowl")));
        } catch (ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.selvedex.sowl")));
        }
    }

    public static boolean display_download(Context ctx)
    {
        // Both flags read false until something stores them.
        return SecurePreferences.getBooleanValue(ctx, "display_download", false);
    }

    public static boolean display_radiotunes(Context ctx)
    {
        return SecurePreferences.getBooleanValue(ctx, "display_radiotunes", false);
    }

    public static void spotify(Context ctx, String type, String id)
    {
        Intent spotify = new Intent(Intent.ACTION_VIEW);
        spotify.setData(Uri.parse("spotify:" + type + ":" + id));
        // The referrer tells the receiving app which package launched it. With no handler for the
        // spotify URI, startActivity throws ActivityNotFoundException to the caller.
        spotify.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + ctx.getPackageName()));
        ctx.startActivity(spotify);
    }
}
