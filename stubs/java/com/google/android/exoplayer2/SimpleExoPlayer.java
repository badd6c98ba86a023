// Stand-in for the old ExoPlayer 2 API that ExoRadioPlayer calls (no served version still has it).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays no sound. prepare opens the source on a background thread and reports, on the main thread,
 * buffering then ready, or an error when the source cannot be opened.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int preparation;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stores the flag, unlike ExoPlayer, which tells listeners about a change in
     * playWhenReady.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void prepare(MediaSource source) {
        final int current = ++preparation;
        // Accepts only an ExtractorMediaSource; any other source fails this cast, unlike
        // ExoPlayer, which prepares any MediaSource.
        final String uri = ((ExtractorMediaSource) source).getUri().toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current == preparation) setState(STATE_BUFFERING);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    URLConnection connection = new URL(uri).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.getInputStream().close();
                } catch (Exception e) {
                    failure = e;
                }
                final Exception error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != preparation) return;
                        if (error == null) {
                            setState(STATE_READY);
                            return;
                        }
                        for (EventListener listener : listeners)
                            listener.onPlayerError(new ExoPlaybackException(error));
                    }
                });
            }
        }).start();
    }

    public void stop() {
        preparation++;
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, newState);
    }
}
