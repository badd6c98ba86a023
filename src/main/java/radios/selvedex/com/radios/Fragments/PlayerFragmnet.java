/*
 * Builds the fullscreen player from RadioPlayer's current radio and keeps it in step with
 * playback. onCreateView inflates the view, fills in the radio's name, subtitle, favourite state,
 * image and Spotify button, and wires the close, play/pause, download and favourite controls. It
 * then starts a Handler loop that rotates the icon. The play button and the initial playing state
 * set pauseAnimation, which the loop reads on each tick, and StopAnimation ends the loop.
 * setActivity must be called before close is tapped, and UpdateMetadata writes song titles into
 * the subtitle once the view exists.
 */
package radios.selvedex.com.radios.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvedex.appcenter.Selvedex.Ads;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.PermissionsHelper;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import de.hdodenhof.circleimageview.CircleImageView;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Classes.Category;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Classes.RadioPlayer;
import radios.selvedex.com.radios.VALUES;
import radios.selvedex.com.radios.Youtube.FileDownloader;

/**
 * Shows a fullscreen player with a rotating icon of the radio which is playing.
 */
public class PlayerFragmnet extends Fragment {
    /**
     * Set from the player when the view is built; the download button uses this value, while the
     * heart reads the player again on each tap.
     */
    public Radio radio;
    boolean stopAnimation = false;
    boolean pauseAnimation = false;
    float angle = 0;
    /**
     * 0.2 degrees every 10 ms is 20 degrees a second, so one full turn is 1800 ticks, or about 18
     * seconds.
     */
    float angle_step = 0.2f;
    int time_step = 10;
    View v;
    MainActivity ac;

    private ImageView imageView;

    public void setActivity(MainActivity ac){
        this.ac = ac;
    }

    /**
     * The loop returns on its next tick without reposting; onCreateView clears the flag and starts
     * a new loop.
     */
    public void StopAnimation() {
        stopAnimation = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_player, container, false);
        radio = RadioPlayer.instance(getContext()).getCurrentRadio();
        initView();
        initControls();

        // Assigned after initView, but the first tick only runs after time_step, so the loop sees
        // it set.
        imageView = v.findViewById(R.id.player_radio_icon);

        stopAnimation = false;
        // The icon starts still when nothing is playing.
        pauseAnimation = !RadioPlayer.instance(getContext()).IsPlaying();

        initAnimation();

        return v;
    }

    /**
     * Needs onCreateView to have run, since v holds the banner container.
     */
    public void TakeBanner() {
        LinearLayout banner = v.findViewById(R.id.player_banner);
        Ads.banner(banner);
    }

    private void initView(){
        refreshRadioView();

        ImageView playbtn = v.findViewById(R.id.player_play);
        // stop_circle while playing, play_circle otherwise, the same rule the play button uses.
        if(RadioPlayer.instance(getContext()).IsPlaying())
            playbtn.setImageResource(R.drawable.stop_circle);
        else
            playbtn.setImageResource(R.drawable.play_circle);
    }

    private void refreshRadioView() {
        radio = RadioPlayer.instance(getContext()).getCurrentRadio();

        // Nothing is playing, so there is nothing to show
        if(radio == null) {
            return;
        }

        TextView title_playing = v.findViewById(R.id.player_title1);
        title_playing.setText(radio.Name());

        TextView current_song = v.findViewById(R.id.player_title2);
        // The artist name is shown until UpdateMetadata replaces it with a song title.
        Category sub_title = radio.getArtist();
        if(sub_title != null) {
            current_song.setText(sub_title.Name());
        }

        ImageView heart = v.findViewById(R.id.player_heart);
        if(radio.isFavorite(getContext()))
            heart.setImageResource(R.drawable.favorite);
        else
            heart.setImageResource(R.drawable.unfavorite);

        CircleImageView img = v.findViewById(R.id.player_radio_icon);
        radio.LoadImageView(img);

        ImageView spotify = v.findViewById(R.id.player_spotify);
        if(radio.hasSpotify()) {
            spotify.setVisibility(View.VISIBLE);
        } else {
            spotify.setVisibility(View.GONE);
        }

        // The listener is set even when the button is hidden.
        spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    VALUES.spotify(v.getContext(),"track",radio.getSpotify());
                } catch (Exception ex) {
                    // If opening Spotify fails, the store app page is tried, then the web store
                    // page when no app handles the market link.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.spotify.music")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music")));
                    }
                }
            }
        });
    }

    public void UpdateMetadata(String metadata) {
        // Called before onCreateView, there is no view to update yet.
        if(v == null) return;

        TextView current_song = v.findViewById(R.id.player_title2);
        current_song.setText(metadata);
    }

    private void initControls(){
        ImageView close_btn = v.findViewById(R.id.player_close);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.CloseBigPlayer();
            }
        });

        final ImageView playbtn = v.findViewById(R.id.player_play);
        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(RadioPlayer.instance(getContext()).IsPlaying()) {
                    RadioPlayer.instance(getContext()).Pause();
                    playbtn.setImageResource(R.drawable.play_circle);
                } else {
                    RadioPlayer.instance(getContext()).Resume();
                    playbtn.setImageResource(R.drawable.stop_circle);
                }

                // The player is asked again rather than the toggle being assumed, so the animation
                // follows the state it actually reached.
                if(RadioPlayer.instance(getContext()).IsPlaying()){
                    pauseAnimation = false;
                } else {
                    pauseAnimation = true;
                }
            }
        });

        ImageView download = v.findViewById(R.id.player_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no radio current when the view was built there is nothing to download.
                if (radio == null) return;
                // Without the storage permission it is asked for with 102, and MainActivity downloads
                // the current radio once it is granted.
                if (!PermissionsHelper.CheckPermission(getActivity(), "WRITE_EXTERNAL_STORAGE")) {
                    PermissionsHelper.RequestPermission(getActivity(), 102, "WRITE_EXTERNAL_STORAGE");
                    return;
                }
                FileDownloader.Download(getActivity(), radio.URL(), radio.Name(),
                        new Action() {
                            @Override
                            public void Do() {
                                // PlayerFragmnet.this.v is needed because the click listener's
                                // parameter v hides the field.
                                PlayerFragmnet.this.v.findViewById(R.id.download_section)
                                        .setVisibility(View.VISIBLE);
                                AppHelper.Toast(getContext(), getString(R.string.start_download));
                            }
                        }, new ParamAction<Integer>() {
                            @Override
                            public void Do(Integer progress) {
                                ProgressBar progressBar = PlayerFragmnet.this.v.findViewById(R.id.download_progress);
                                progressBar.setProgress(progress);
                            }
                        }, new Action() {
                            @Override
                            public void Do() {
                                // Resets and hides the progress section so the next download
                                // starts from 0.
                                ProgressBar progressBar = PlayerFragmnet.this.v.findViewById(R.id.download_progress);
                                progressBar.setProgress(0);
                                PlayerFragmnet.this.v.findViewById(R.id.download_section)
                                        .setVisibility(View.GONE);
                                AppHelper.Toast(getContext(), getString(R.string.download_finished));
                            }
                        }
                );
            }
        });

        final ImageView heart = v.findViewById(R.id.player_heart);
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Radio now = RadioPlayer.instance(getContext()).getCurrentRadio();
                // No radio is left once playback was closed while paused.
                if(now == null) return;
                if(now.SwitchFavorite(getContext())) {
                    heart.setImageResource(R.drawable.favorite);
                } else {
                    heart.setImageResource(R.drawable.unfavorite);
                }
            }
        });

    }

    private void initAnimation(){
        // Each run reposts itself every time_step ms, so one Runnable drives the whole animation.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(stopAnimation) return;

                // While paused, the loop keeps polling every time_step without changing the angle,
                // so resuming continues from the same angle.
                if(pauseAnimation) {
                    handler.postDelayed(this,time_step);
                    return;
                }

                angle += angle_step;
                // Keeps angle in 0..360; for example, 359.9 plus 0.2 gives 360.1, which wraps to
                // 0.1.
                if(angle >= 360) {
                    angle -= 360;
                }

                imageView.setRotation(angle);
                handler.postDelayed(this,time_step);
            }
        },time_step);
    }
}
