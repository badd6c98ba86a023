/*
 * Runs radio playback as one shared object that instance creates on first use. It owns a pool of
 * players, tracks the current radio, preloads its neighbours in VALUES.currentList and polls the
 * stream title. PlayRadio stops the old radio and either prepares the new one or starts it at
 * once. FinishLoadingRadio then starts a radio only if it is still current, so late loads of other
 * radios are ignored. Pause and StopIfPlaying move the current radio into prevRadio, which
 * getCurrentRadio still reports and Resume restores. All screen updates go through
 * MainActivity.me, so that activity must exist before these calls.
 */
package radios.selvedex.com.radios.Classes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.selvedex.appcenter.Selvedex.Ads;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Helpers.AppHelper;

import java.util.ArrayList;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Interfaces.StreamDataReceiver;
import radios.selvedex.com.radios.VALUES;

public class RadioPlayer extends Service {
    private static final int BUFFER_SEGMENT_COUNT = 256;
    private static final int BUFFER_SEGMENT_SIZE = 65536;

    private ExoRadioPlayer exoplayer;
    private ArrayList<ExoRadioPlayer> exoplayers;
    private StreamDataRetriever streamData;

    private static RadioPlayer me;

    /**
     * Creates the instance on the first call only. init replaces it whenever it is called
     * directly.
     */
    public static RadioPlayer instance(Context c) {
        if (me == null)
            init(c);

        return me;
    }

    public static void init(Context c) {
        me = new RadioPlayer();
        me.initRadioPlayer(c);
    }

    public void initRadioPlayer(Context c) {
        exoplayers = new ArrayList<>();
        // Starts with five pooled players, so early prepares need not create one.
        for (int i = 0; i < 5; i++)
            exoplayers.add(new ExoRadioPlayer(c));
    }

    /**
     * Returns the first player in list order marked Free. When none is free, a new one is created
     * and kept, so the pool only grows.
     */
    public ExoRadioPlayer getFreeExoplayer(Context c) {
        for (int i = 0; i < exoplayers.size(); i++)
            if (exoplayers.get(i).Free)
                return exoplayers.get(i);

        ExoRadioPlayer exoplayer = new ExoRadioPlayer(c);
        exoplayers.add(exoplayer);

        return exoplayer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Radio radio = currentRadio;
        currentRadio = null;
        exoplayer = null;

        if (radio != null)
            radio.DestroyPlayer(getBaseContext());

        streamData = null;
    }

    private int METADATA_REFRESH = 3000; // 3 seconds

    private ArrayList<Radio> preloaded = new ArrayList<>();

    /**
     * Falls back to prevRadio, so while paused or stopped the notification and the screen still
     * get the last radio.
     */
    public Radio getCurrentRadio() {
        if (currentRadio != null)
            return currentRadio;
        else
            return prevRadio;
    }

    public Radio getCurrentRadioPlaying() {
        return currentRadio;
    }

    public boolean isPreloaded(Radio radio) {
        return preloaded.contains(radio);
    }

    private Radio currentRadio;

    /**
     * Keeps the range radios after and before the current one prepared, wrapping at the list
     * ends. E.g. range 2, 10 radios and current at 0 prepare 1, 2, 9 and 8. Radios still in range
     * are kept and the rest destroyed. Any exception abandons the pass.
     */
    private void preloadAround(int range) {

        try {
            ArrayList<Radio> inRange = new ArrayList<Radio>();
            for (int i = 1; i <= range; i++) {
                Radio neighbour = getRelativeRadio(i);
                inRange.add(neighbour);

                if (preloaded.indexOf(neighbour) < 0)
                    neighbour.PreparePlayer(MainActivity.me);
                else
                    preloaded.remove(neighbour);
            }

            // The current radio may be left over from an earlier pass. Removing it keeps the
            // destroy loop below off it, and it is not added to inRange.
            preloaded.remove(currentRadio);

            for (int i = -1; i >= -range; i--) {
                Radio neighbour = getRelativeRadio(i);
                inRange.add(neighbour);

                if (preloaded.indexOf(neighbour) < 0)
                    neighbour.PreparePlayer(MainActivity.me);
                else
                    preloaded.remove(neighbour);
            }

            // What is left was prepared earlier but is now out of range. DestroyPlayer skips any
            // of these that are still playing.
            for (int i = 0; i < preloaded.size(); i++) {
                preloaded.get(i).DestroyPlayer(getBaseContext());
            }
            preloaded.clear();

            preloaded = inRange;
        } catch (Exception e) {

        }
    }

    public void PlayRadio(Radio radio) {
        Ads.tryInterstitial(MainActivity.me);

        // Choosing the current radio again, or no radio (next or previous of a radio that is not
        // in the current list), does nothing, though the interstitial attempt above still runs.
        if (currentRadio == radio || radio == null)
            return;

        VALUES.NoteHeard(radio);

        // Stopped before DestroyPlayer, because DestroyPlayer returns early while playing, and
        // destroyed once radio is current, because ExoRadioPlayer.Destroy keeps the current
        // radio's player busy.
        Radio old = currentRadio;
        currentRadio = radio;

        if (old != null) {
            old.getExoplayer().Stop();
            old.DestroyPlayer(getBaseContext());
        }

        // exoplayer is the player last started, which may belong to a radio that stopped being
        // current when it was paused.
        if (exoplayer != null)
            exoplayer.Pause();

        // An already loaded radio starts at once. Otherwise loading finishes through
        // finishLoadingStream, and a failed prepare shows the connection error.
        if (!radio.PlayerLoaded())
            try {
                radio.PreparePlayer(MainActivity.me);
            } catch (Exception e) {
                MainActivity.me.ConnectingFailed();
            }
        else
            FinishLoadingRadio(radio);

        // resetMetadata reads currentRadio, so it must follow the assignment above.
        resetMetadata();
        findMetadata(radio);
        preloadAround(VALUES.PRELOAD_RANGE);
    }

    /**
     * Called both from PlayRadio and from Radio.finishLoadingStream. A radio that is not current,
     * such as a preloaded neighbour, is ignored.
     */
    public void FinishLoadingRadio(Radio radio) {
        if (currentRadio != radio)
            return;

        if (!radio.ConnectionError())
            startRadio(radio);
        else
            MainActivity.me.ConnectingFailed();

        MainActivity.me.StartNotification();
    }

    private void findMetadata(final Radio radio) {
        // Each poll uses a new retriever, set up with the radio and started once.
        streamData = new StreamDataRetriever();
        streamData.receiver = new StreamDataReceiver() {
            @Override
            public void getTitle(String title, Radio radio) {
                // The stream title replaces the artist name; the artist shows when the stream sent
                // none or an empty one.
                if (title != null && !title.isEmpty())
                    SetMetadata(title);
                else if (radio.hasArtist())
                    SetMetadata(radio.getArtist().Name());
                else
                    SetMetadata(null);

                // radio here is the one the retriever passes back, which shadows the outer one.
                // Polling goes on only while it is current, so it stops after a switch or after a
                // pause, which sets currentRadio to null.
                if (radio != currentRadio)
                    return;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findMetadata(radio);
                    }
                }, METADATA_REFRESH);
            }
        };
        streamData.Set(MainActivity.me, radio);
        streamData.execute("");
    }

    private void startRadio(Radio radio) {
        exoplayer = radio.getExoplayer();

        // An unavailable player only shows an error toast; Play is still called.
        if (!exoplayer.isAvailable())
            AppHelper.Toast(MainActivity.me, AppHelper.String(MainActivity.me, "error_connecting"));

        exoplayer.Play();

        MainActivity.me.setCurrentRadio(radio);
        MainActivity.me.StartMiniPlayer();
    }

    private Radio prevRadio = null;

    /**
     * takeRadio and RecoverRadio move the radio between currentRadio and prevRadio. While it is
     * taken, PlayRadio of that same radio no longer returns early, and getRelativeRadio searches
     * the list for null.
     */
    private void takeRadio() {
        prevRadio = currentRadio;
        currentRadio = null;
    }

    private void RecoverRadio() {
        currentRadio = prevRadio;
        prevRadio = null;
    }

    public void StopIfPlaying() {
        if (exoplayer != null) {
            exoplayer.Stop();
            takeRadio();
        }
    }

    public void Pause() {
        if (exoplayer != null) {
            exoplayer.Pause();
            takeRadio();
        }
    }

    public void Resume() {
        if (exoplayer != null) {
            exoplayer.Play();
            RecoverRadio();

            // Pause ended the title polling, so it starts again for the recovered radio.
            if (currentRadio != null)
                findMetadata(currentRadio);
        }
    }

    /**
     * Returns false until some radio has been started.
     */
    public boolean IsPlaying() {
        if (exoplayer == null)
            return false;

        return exoplayer.isPlaying();
    }

    /**
     * Wraps at most once past either end. With 10 radios, 9 plus 1 gives 0 and 0 minus 2 gives 8,
     * so dir must not exceed the list size. Returns null when currentRadio is not in the list.
     */
    private Radio getRelativeRadio(int dir) {
        int pos = VALUES.currentList.indexOf(currentRadio);

        if (pos >= 0) {
            ArrayList<Radio> list = VALUES.currentList;

            int index = pos + dir;
            if (index < 0)
                index = list.size() + index;
            else if (index >= list.size())
                index = index - list.size();

            return list.get(index);
        }

        return null;
    }

    public Radio PlayNextRadio() {
        Radio radio = getRelativeRadio(1);
        PlayRadio(radio);

        return radio;
    }

    public Radio PlayPrevRadio() {
        Radio radio = getRelativeRadio(-1);
        PlayRadio(radio);

        return radio;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onLowMemory() {

    }

    // METADATA STUFF

    String metadata_title = "";

    public String getMetatitle() {
        return metadata_title;
    }

    /**
     * Clears the title and shows a connecting message for a stream, or the download string for a
     * song, until a real title arrives.
     */
    private void resetMetadata() {
        metadata_title = "";

        if (!currentRadio.isASong)
            MainActivity.me.UpdateMetadata(AppHelper.String(MainActivity.me, "connecting"));
        else
            MainActivity.me.UpdateMetadata(MainActivity.me.getString(R.string.download));
    }

    /**
     * Stores and shows the title. getTitle passes null here when neither a title nor an artist is
     * known.
     */
    public void SetMetadata(String res) {
        metadata_title = res;
        MainActivity.me.UpdateMetadata(res);
    }
}
