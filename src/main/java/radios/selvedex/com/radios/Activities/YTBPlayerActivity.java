/*
 * Plays a YouTube video and offers its audio as an MP3 download. The static video field must be
 * set before the activity starts, because onCreate reads it at once. The video's download URL is
 * resolved in the background, with progress shown on the shared progress bar. Once the URL is
 * ready, the button becomes a download button whose click runs a storage permission chain that
 * ends in FileDownloader.
 */
package radios.selvedex.com.radios.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.manojbhadane.QButton;
import com.selvedex.appcenter.Selvedex.Ads;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Helpers.PermissionsHelper;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import radios.selvedex.com.radios.Youtube.FileDownloader;
import radios.selvedex.com.radios.Youtube.YoutubeVideoItem;

public class YTBPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView playerView;
    private ProgressBar progressBar;
    private LinearLayout loading;
    /**
     * Set by the URL-ready listener; downloadMp3 can only be reached after that, through the
     * button the listener enables.
     */
    String mp3url;

    QButton startBtn;

    public static YoutubeVideoItem video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytbplayer);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playerView = findViewById(R.id.player_view);
        // Results come back through this activity's onInitializationSuccess and
        // onInitializationFailure.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

        progressBar = findViewById(R.id.progressbar);
        loading = findViewById(R.id.loading_mp3);

        TextView title = findViewById(R.id.player_title);
        TextView description = findViewById(R.id.player_description);


        title.setText(video.getTitle());
        description.setText(video.getDescription());

        startBtn = findViewById(R.id.download_button);

        // The button's click listener is attached only here, once a URL exists.
        video.addOnURLReadyListener(new ParamAction<String>() {
            @Override
            public void Do(String url) {
                mp3url = url;
                // Resets the bar after URL resolution so it can show download progress next.
                progressBar.setProgress(0);
                loading.setVisibility(View.GONE);
                startBtn.setText(R.string.download);

                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermission();
                    }
                });
            }
        });

        video.DownloadURL(this, new ParamAction<Integer>() {
            @Override
            public void Do(Integer progress) {
                progressBar.setProgress(progress);
            }
        });

        Ads.tryInterstitial(this);

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        if (!wasRestored) {
            // cueVideo loads the video without starting playback; a restored player keeps its own
            // state.
            youTubePlayer.cueVideo(video.getId());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }


    /**
     * Write permission is checked before read, and each missing one is requested with code 1001. A
     * grant re-runs this method, so when both are missing, two grants are needed before the
     * download starts.
     */
    private void checkPermission() {
        if (PermissionsHelper.CheckPermission(this, "WRITE_EXTERNAL_STORAGE")) {
            if (PermissionsHelper.CheckPermission(this, "READ_EXTERNAL_STORAGE")) {
                loading.setVisibility(View.VISIBLE);
                downloadMp3();
            }
            else
                PermissionsHelper.RequestPermission(this, 1001, "READ_EXTERNAL_STORAGE");

        }
        else
            PermissionsHelper.RequestPermission(this, 1001, "WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant continues the chain; after a denial the button stays as it is and a new tap
        // starts the check again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermission();
        }

    }

    private void downloadMp3() {
        FileDownloader.Download(this, mp3url, video.getTitle(), new Action() {
                    @Override
                    public void Do() {
                        Toast.makeText(getApplicationContext(), getString(R.string.start_download), Toast.LENGTH_SHORT).show();
                    }
                },
                new ParamAction<Integer>() {
                    @Override
                    public void Do(Integer progress) {
                        // The same bar that showed URL resolution progress, reset to 0 before the
                        // download began.
                        progressBar.setProgress(progress);
                    }
                },
                new Action() {
                    @Override
                    public void Do() {
                        // Hides the loading panel and clears the bar so the button can start
                        // another download.
                        loading.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                        Toast.makeText(getApplicationContext(), getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
                    }
                });


    }

}
