/*
 * Wraps one ExoPlayer instance that streams a single Radio URL at a time. prepareRadio loads a
 * stream without starting it, and Play, Pause and Stop drive playback. One listener reports
 * buffering and final errors back to the current Radio through finishLoadingStream. A failed
 * stream is re-prepared once before it is marked unavailable. Destroy releases the instance unless
 * its radio is the one RadioPlayer is currently on.
 */
package radios.selvedex.com.radios.Classes;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoRadioPlayer {

    /**
     * This public flag is false from prepareRadio until Destroy and tells whether this player
     * currently holds a radio.
     */
    public boolean Free = true;
    /**
     * Stop and Pause set this flag, and only Destroy clears it. prepareRadio and Play leave it as
     * it is.
     */
    private boolean stopped = false;
    public boolean isStopped() { return stopped; }

    private Radio rad;

    private Context ctx;
    private SimpleExoPlayer mSimpleExoPlayer;

    private DefaultBandwidthMeter mBandwidthMeter;
    private AdaptiveTrackSelection.Factory mAdaptiveTrackSelectionFactory;
    private TrackSelector mTrackSelector;
    private LoadControl mLoadControl;
    private DataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;

    private ExoPlayer.EventListener listener;

    public ExoRadioPlayer(final Context ctx){
        this.ctx = ctx;

        mBandwidthMeter = new DefaultBandwidthMeter();
        mAdaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(mBandwidthMeter);
        mTrackSelector = new DefaultTrackSelector(mAdaptiveTrackSelectionFactory);
        mLoadControl = new DefaultLoadControl();
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(ctx, mTrackSelector, mLoadControl);

        mBandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(ctx, Util.getUserAgent(ctx, "radios.diver.com.radios"), mBandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();

        listener = new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The listener reads the rad field set by prepareRadio, so events are reported to
                // the most recently prepared radio.
                if(playbackState == ExoPlayer.STATE_BUFFERING){
                    // Buffering counts as the end of loading for the Radio, as does the final
                    // error below.
                    rad.finishLoadingStream(ctx);
                }
                // A stream that opened gives the next failure its own retry.
                if(playbackState == ExoPlayer.STATE_READY){
                    triedAgain = false;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // One retry: the first error re-prepares the same radio. The second marks it
                // unavailable and clears triedAgain, as a ready stream does, so the next failure
                // sequence gets its own retry.
                if(!triedAgain){
                    triedAgain = true;
                    prepareRadio(rad);
                }
                else {
                    notAvailable = true;
                    triedAgain = false;
                    rad.finishLoadingStream(ctx);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        };

        // With playWhenReady off, preparing a stream only buffers it until Play is called.
        mSimpleExoPlayer.setPlayWhenReady(false);
        mSimpleExoPlayer.addListener(listener);
    }

    private boolean triedAgain = false;
    private boolean notAvailable = false;

    public void prepareRadio(Radio rad){
        this.rad = rad;

        // The two null arguments leave the media source without its own handler and listener;
        // failures still arrive through the player listener.
        ExtractorMediaSource source = new ExtractorMediaSource(Uri.parse(rad.URL()), dataSourceFactory, extractorsFactory, null, null);

        // triedAgain is not reset here, because onPlayerError calls this method for its retry and
        // relies on the flag staying true.
        notAvailable = false;
        Free = false;
        playing = false;

        mSimpleExoPlayer.prepare(source);
    }

    public boolean isAvailable(){
        return !notAvailable;
    }

    private boolean playing = false;
    public boolean isPlaying(){ return playing; }

    public void Play(){
        // playing is set as soon as playWhenReady is requested, before the stream is ready, and
        // the guard makes repeated calls do nothing.
        if(playing) return;
        mSimpleExoPlayer.setPlayWhenReady(true);
        playing = true;
    }

    public void Stop(){
        stopped = true;
        if(mSimpleExoPlayer != null) {
            // ExoPlayer stop() drops the prepared stream, so after Stop, prepareRadio is needed
            // again before Play can produce sound. Pause keeps the stream prepared.
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.setPlayWhenReady(false);
        }
        playing = false;
    }

    public void StopIfPlaying(){
        if(playing)
            Stop();
        playing = false;
    }

    public void Pause(){
        mSimpleExoPlayer.setPlayWhenReady(false);
        playing = false;
        stopped = true;
    }

    public void Destroy(Context ctx){
        // The radio RadioPlayer is currently on keeps its player. For any other radio, the stream
        // stops and Free becomes true.
        if(rad == RadioPlayer.instance(ctx).getCurrentRadio()){
            return;
        }

        mSimpleExoPlayer.stop();
        Free = true;
        stopped = false;
    }

}
