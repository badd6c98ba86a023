/*
 * Exercises the music download flow on the main screen against the replacement server started by
 * Launch. The cases are searching on the download tab, paging the results, opening a video screen,
 * and saving mp3 files into the public Music directory. search, row, title and downloaded are
 * shared helpers. Every result page change is detected by the list's adapter being replaced with a
 * new object. The big-player test also checks that once playback is paused and stopped from the
 * notification, neither a late permission grant nor the player's button writes a file. The last
 * test opens the privacy screen from the navigation drawer and waits for its text.
 */
package radios.selvedex.com.radios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.selvedex.sowl.R;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Activities.PrivacyActivity;
import radios.selvedex.com.radios.Activities.YTBPlayerActivity;
import radios.selvedex.com.radios.Classes.Constants;
import radios.selvedex.com.radios.Classes.PlayerNotification;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Fragments.DownloadMusicFragment;
import replacement.Launch;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Results are detected by the adapter changing, so the old adapter is captured before the
     * search click. The helper returns only once a different adapter has been set.
     */
    private static RecyclerView search(MainActivity main, String words) throws Exception {
        DownloadMusicFragment tab = Tabs.fragment(main, DownloadMusicFragment.class);
        EditText input = tab.getView().findViewById(R.id.search_input);
        shadowOf(main).setCurrentFocus(input);
        input.setText(words);
        RecyclerView videos = tab.getView().findViewById(R.id.videos_recycler_view);
        RecyclerView.Adapter<?> before = videos.getAdapter();
        tab.getView().findViewById(R.id.search_btn).performClick();
        Launch.waitFor(() -> videos.getAdapter() != before);
        return videos;
    }

    /** The row at position, laid out as the screen shows it. */
    private static android.view.View row(RecyclerView videos, int position) {
        // A RecyclerView creates view holders only after measure and layout. The fixed 480 by 800
        // frame gives it rows to bind, so only rows that fit in that frame can be fetched by
        // position.
        videos.measure(0, 0);
        videos.layout(0, 0, 480, 800);
        return videos.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView videos, int position) {
        return ((TextView) row(videos, position).findViewById(R.id.video_title)).getText().toString();
    }

    private static File downloaded(String title) {
        // The expected download target is the title plus .mp3 in the public Music directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), title + ".mp3");
    }

    @Test
    public void downloadTabListsTheVideosFoundAndPagesForwardAndBack() throws Exception {
        MainActivity main = Launch.main().get();
        RecyclerView videos = search(main, "rock");
        // The first page holds ten results and hides the previous-page button.
        assertEquals(10, videos.getAdapter().getItemCount());
        assertEquals("Rock song 1 (live)", title(videos, 0));
        TextView prev = main.findViewById(R.id.prev_top), next = main.findViewById(R.id.next_top);
        assertEquals(android.view.View.GONE, prev.getVisibility());

        RecyclerView.Adapter<?> first = videos.getAdapter();
        next.performClick();
        Launch.waitFor(() -> videos.getAdapter() != first);
        // With ten per page the second page starts at song 11. The third page holds 2, so the
        // search yields 22 results in all, and the next button is hidden on the last page.
        assertEquals("Rock song 11 (live)", title(videos, 0));
        RecyclerView.Adapter<?> second = videos.getAdapter();
        next.performClick();
        Launch.waitFor(() -> videos.getAdapter() != second);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals(android.view.View.GONE, next.getVisibility());

        RecyclerView.Adapter<?> third = videos.getAdapter();
        // Going back one page shows song 11 at the top again.
        prev.performClick();
        Launch.waitFor(() -> videos.getAdapter() != third);
        assertEquals("Rock song 11 (live)", title(videos, 0));
    }

    @Test
    public void videoScreenPreparesTheMp3WithProgressAndDownloadsIt() throws Exception {
        MainActivity main = Launch.main().get();
        ReplacementServer server = Launch.server();
        // Waits until the app has stored the server's token under apiToken before starting the
        // search.
        Launch.waitFor(() -> server.token.equals(SecurePreferences.getStringValue(main, "apiToken", "")));
        RecyclerView videos = search(main, "jazz");
        row(videos, 0).performClick();
        // Robolectric records started activities without launching them, so the intent is taken
        // and used to build the player screen directly.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(YTBPlayerActivity.class.getName(), open.getComponent().getClassName());

        YTBPlayerActivity screen = Robolectric.buildActivity(YTBPlayerActivity.class, open).setup().get();
        assertEquals("Jazz tune 23", ((TextView) screen.findViewById(R.id.player_title)).getText().toString());
        assertEquals("A live recording, number 23.", ((TextView) screen.findViewById(R.id.player_description)).getText().toString());
        ProgressBar progress = screen.findViewById(R.id.progressbar);
        // The screen's progress bar must reach 50, and the button text must then change to the
        // download string before the click.
        Launch.waitFor(() -> progress.getProgress() == 50);
        TextView button = screen.findViewById(R.id.download_button);
        Launch.waitFor(() -> button.getText().toString().equals(screen.getString(R.string.download)));
        assertEquals("vid023", ((YouTubePlayerView) screen.findViewById(R.id.player_view)).getCuedVideoId());

        // Both storage permissions are granted in advance, so the button's click downloads without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        button.performClick();
        File file = downloaded("Jazz tune 23");
        // Polls until the file reaches the server's full size, then compares its bytes with the
        // server's vid023.mp3.
        Launch.waitFor(() -> file.length() == ReplacementServer.FILE_SIZE);
        assertArrayEquals(ReplacementServer.file("vid023.mp3"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void bigPlayerDownloadSavesTheCurrentRadiosFile() throws Exception {
        MainActivity main = Launch.main().get();
        Radio radio = Tabs.tap(main, Tabs.radiosList(main), 2);
        main.findViewById(R.id.mini_player).performClick();
        Launch.waitFor(() -> main.findViewById(R.id.player_download) != null);
        File file = downloaded(radio.Name());

        main.findViewById(R.id.player_download).performClick();
        // Without the write permission the first press requests it with code 102. Robolectric does
        // not answer that request, so the test grants the permission and replays the result with
        // the same code.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Launch.waitFor(() -> file.length() == ReplacementServer.FILE_SIZE);
        assertArrayEquals(ReplacementServer.file("radio" + radio.ID()), Files.readAllBytes(file.toPath()));

        file.delete();
        // The toast record is cleared so the wait below sees only the finished toast from the
        // second press. That press already has the permission and downloads directly, then hides
        // the download section.
        ShadowToast.reset();
        main.findViewById(R.id.player_download).performClick();
        Launch.waitFor(() -> main.getString(R.string.download_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ReplacementServer.FILE_SIZE, file.length());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.download_section).getVisibility());

        // Paused, then closed from the notification, no radio is left: a grant that comes then, and
        // the button of a player opened then, download nothing.
        file.delete();
        // Pauses the player, then sends the stop action to the notification service. After that
        // the permission result is replayed and the big player is reopened.
        main.findViewById(R.id.player_play).performClick();
        Robolectric.buildService(PlayerNotification.class).create().withIntent(new Intent(Constants.ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 1);
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Tabs.back(main);
        main.findViewById(R.id.mini_player).performClick();
        Launch.waitFor(() -> main.findViewById(R.id.player_download) != null);
        main.findViewById(R.id.player_download).performClick();
        Launch.waitFor(() -> main.findViewById(R.id.main_content).getVisibility() == android.view.View.GONE);
        // The file deleted above must still be absent after both the late grant and the reopened
        // player's button.
        assertFalse(file.exists());
    }

    @Test
    public void drawerPrivacyOpensTheServersPolicyText() throws Exception {
        MainActivity main = Launch.main().get();
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, open).setup().get();
        TextView text = privacy.findViewById(R.id.dialog_msg);
        // The policy text arrives after the screen is built, so the test polls until it begins
        // with the expected sentence.
        Launch.waitFor(() -> text.getText().toString().startsWith("Privacy policy."));
    }
}
