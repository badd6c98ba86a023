/*
 * Exercises radio playback on the main screen under Robolectric. It covers tapping radios, the
 * mini and big players, the foreground notification service and its action intents, stream-title
 * polling against the replacement server, and retry of streams that fail to open. The tests share
 * the RadioPlayer instance and the static VALUES.currentList, and several replace that list to set
 * up a case. stream starts a small HTTP server whose reply depends on how many connections it has
 * seen. The last test checks how back presses move between the big player, the tabs and the
 * category lists.
 */
package radios.selvedex.com.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selvedex.sowl.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.Classes.Constants;
import radios.selvedex.com.radios.Classes.ExoRadioPlayer;
import radios.selvedex.com.radios.Classes.PlayerNotification;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Classes.RadioPlayer;
import radios.selvedex.com.radios.Fragments.CategoryContentFragment;
import radios.selvedex.com.radios.Fragments.CategoryFragment;
import replacement.Launch;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A server on 127.0.0.1 that answers its nth connection (from 1) with answer(n). */
    private static String stream(AtomicInteger connections, IntFunction<String> answer) throws IOException {
        // Binds an ephemeral loopback port with a backlog of 50. One daemon thread serves one
        // connection at a time: it discards request lines up to the blank line, then writes
        // answer(n), where n is the incremented connection count. For example, with answer giving
        // 200 only for n == 2, connections 1, 3 and 4 get the 500 reply.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    while (!in.readLine().isEmpty()) ;
                    client.getOutputStream().write(answer.apply(connections.incrementAndGet()).getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // a broken connection ends only that request
                }
            }
        });
        // A daemon thread does not keep the JVM alive, even though its accept loop never ends.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    private static Radio radio(MainActivity main, String id, String url) throws Exception {
        // Builds a radio from minimal JSON: the given ID and url, the name "Test FM " plus the ID,
        // and an empty image.
        return new Radio(main, new JSONObject().put("ID", id).put("name", "Test FM " + id).put("url", url).put("image", ""));
    }

    @Test
    public void tapPlaysInTheMiniPlayerStartsTheNotificationAndClosePauses() throws Exception {
        MainActivity main = Launch.main().get();
        Radio radio = Tabs.tap(main, Tabs.radiosList(main), 0);
        RadioPlayer player = RadioPlayer.instance(main);
        assertEquals(radio.Name(), text(main.getWindow().getDecorView(), R.id.current_radio));
        assertTrue(player.IsPlaying());

        // The service intent the app started is fed to a built service, so its foreground
        // notification can be read. contentView is applied to a real view to get the shown name.
        PlayerNotification service = Robolectric.buildService(PlayerNotification.class, Tabs.startedService(PlayerNotification.class)).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(radio.Name(), text(shown.contentView.apply(service, null), R.id.notification_name));

        // Close hides the mini player and stops playback.
        main.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.mini_player).getVisibility());
        assertFalse(player.IsPlaying());
    }

    @Test
    public void theStreamTitleShowsInTheBigPlayerAndFollowsTheStreamAfterPauseAndResume() throws Exception {
        MainActivity main = Launch.main().get();
        Radio radio = Tabs.tap(main, Tabs.radiosList(main), 0);
        Tabs.openBigPlayer(main);
        TextView title = main.findViewById(R.id.player_title2);
        ReplacementServer server = Launch.server();
        // Waits until the big player's title matches the server's current title for this radio,
        // then until it changes to a newer matching title, which shows polling continues.
        Launch.waitFor(() -> title.getText().toString().equals(server.currentTitle(radio.ID())));
        String first = title.getText().toString();
        Launch.waitFor(() -> !title.getText().toString().equals(first) && title.getText().toString().equals(server.currentTitle(radio.ID())));

        main.findViewById(R.id.player_play).performClick();
        // After a pause of four seconds and a resume, the title must change again and match the
        // server, so polling resumed after the pause.
        long pausedUntil = System.currentTimeMillis() + 4000; // paused for longer than a poll
        Launch.waitFor(() -> System.currentTimeMillis() > pausedUntil);
        main.findViewById(R.id.player_play).performClick();
        String shown = title.getText().toString();
        Launch.waitFor(() -> !title.getText().toString().equals(shown) && title.getText().toString().equals(server.currentTitle(radio.ID())));
    }

    @Test
    public void bigPlayerSwitchesPlayAndFavouriteAndCloses() throws Exception {
        MainActivity main = Launch.main().get();
        Radio radio = Tabs.tap(main, Tabs.radiosList(main), 1);
        RadioPlayer player = RadioPlayer.instance(main);
        Tabs.openBigPlayer(main);
        assertEquals(radio.Name(), text(main.getWindow().getDecorView(), R.id.player_title1));

        ImageView play = main.findViewById(R.id.player_play);
        play.performClick();
        assertFalse(player.IsPlaying());
        // The play button's icon follows the state: play_circle while paused and stop_circle while
        // playing.
        assertEquals(R.drawable.play_circle, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.IsPlaying());
        assertEquals(R.drawable.stop_circle, shadowOf(play.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.player_heart).performClick();
        assertTrue(radio.isFavorite(main));
        main.findViewById(R.id.player_heart).performClick();
        assertFalse(radio.isFavorite(main));

        play.performClick();
        Robolectric.buildService(PlayerNotification.class).create().withIntent(new Intent(Constants.ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 1);
        // After a pause and the stop action no current radio is left, so the heart press changes
        // no favourite.
        main.findViewById(R.id.player_heart).performClick(); // paused, then closed: no radio is left
        assertFalse(radio.isFavorite(main));

        main.findViewById(R.id.player_close).performClick();
        // Closing removes the big player's views after a delay, so the test waits until
        // player_play is gone.
        Launch.waitFor(() -> main.findViewById(R.id.player_play) == null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void aStreamThatCannotBeOpenedIsTriedAgainThenWarnedAboutAndKeepsItsArtist() throws Exception {
        MainActivity main = Launch.main().get();
        Tabs.tap(main, Tabs.radiosList(main), 0);
        Tabs.openBigPlayer(main);
        JSONObject artist = new JSONObject().put("ID", "98").put("name", "Nobody Home").put("count", "1").put("type", "artist");
        // The radio's url refuses connections, and it carries an artist object. It is made the
        // only radio in currentList before being played.
        Radio broken = new Radio(main, new JSONObject().put("ID", "99").put("name", "Broken FM").put("url", testing.EchoServer.refused()).put("image", "").put("artist", artist));
        VALUES.currentList = new java.util.ArrayList<>(java.util.List.of(broken));
        RadioPlayer.instance(main).PlayRadio(broken);
        // Once the error toast appears, the mini player still shows "Broken FM" and the big
        // player's second title shows the artist name.
        Launch.waitFor(() -> main.getString(R.string.error_connecting).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Broken FM", text(main.getWindow().getDecorView(), R.id.current_radio));
        Launch.waitFor(() -> text(main.getWindow().getDecorView(), R.id.player_title2).equals("Nobody Home"));
    }

    @Test
    public void aPlayerWhoseRetryOpenedTheStreamRetriesItsNextRadioToo() throws Exception {
        MainActivity main = Launch.main().get();
        AtomicInteger connections = new AtomicInteger();
        // Only the second connection opens: the first radio fails once, then its retry plays.
        String url = stream(connections, n -> n == 2 ? "HTTP/1.0 200 OK\r\n\r\n" : "HTTP/1.0 500 Down\r\n\r\n");
        ExoRadioPlayer exo = new ExoRadioPlayer(main);
        exo.prepareRadio(radio(main, "95", url));
        long readyBy = System.currentTimeMillis() + 1000;
        // Waits for the second connection and at least one second more before checking that the
        // player is available on the opened stream.
        Launch.waitFor(() -> connections.get() == 2 && System.currentTimeMillis() > readyBy);
        assertTrue(exo.isAvailable());

        exo.prepareRadio(radio(main, "96", url));
        // The next radio uses connections 3 and 4, both failing, so it was retried once and the
        // player ends unavailable.
        Launch.waitFor(() -> connections.get() == 4 && !exo.isAvailable());
    }

    @Test
    public void notificationButtonsActOnThePlayer() throws Exception {
        MainActivity main = Launch.main().get();
        ListView list = Tabs.radiosList(main);
        Tabs.tap(main, list, 0);
        RadioPlayer player = RadioPlayer.instance(main);
        ServiceController<PlayerNotification> service = Robolectric.buildService(PlayerNotification.class).create();

        service.withIntent(new Intent(Constants.ACTION.NEXT_ACTION)).startCommand(0, 1);
        // NEXT moves to list position 1 and PREV back to position 0. Each radio is compared by
        // identity with the list item.
        Launch.waitFor(() -> player.IsPlaying() && player.getCurrentRadio() == list.getItemAtPosition(1));
        service.withIntent(new Intent(Constants.ACTION.PREV_ACTION)).startCommand(0, 2);
        Launch.waitFor(() -> player.IsPlaying() && player.getCurrentRadio() == list.getItemAtPosition(0));
        // Reads the player's private exoplayers list and counts entries not marked Free. That
        // count must not exceed the radios in currentList that hold an exoplayer.
        long busy = ReflectionHelpers.<java.util.List<ExoRadioPlayer>>getField(player, "exoplayers").stream().filter(p -> !p.Free).count();
        assertTrue(busy <= VALUES.currentList.stream().filter(r -> r.getExoplayer() != null).count());

        // PLAY toggles the player: the first intent pauses it and the second resumes it.
        service.withIntent(new Intent(Constants.ACTION.PLAY_ACTION)).startCommand(0, 3);
        assertFalse(player.IsPlaying());
        service.withIntent(new Intent(Constants.ACTION.PLAY_ACTION)).startCommand(0, 4);
        assertTrue(player.IsPlaying());

        Radio playing = player.getCurrentRadio();
        // With an empty list NEXT has nowhere to move, so the same radio stays current and keeps
        // playing.
        VALUES.currentList = new java.util.ArrayList<>(); // the playing radio is in no list now
        service.withIntent(new Intent(Constants.ACTION.NEXT_ACTION)).startCommand(0, 5);
        assertSame(playing, player.getCurrentRadio());
        assertTrue(player.IsPlaying());

        // The stop action pauses the player and makes the service stop itself.
        service.withIntent(new Intent(Constants.ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 6);
        assertFalse(player.IsPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backClosesTheBigPlayerThenActsOnTheTab() throws Exception {
        MainActivity main = Launch.main().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        Tabs.tap(main, Tabs.radiosList(main), 0);
        main.findViewById(R.id.mini_player).performClick();
        // Back is pressed during the big player's 600 ms slide. Idling 700 ms lets the slide
        // finish before the main content is checked.
        Tabs.back(main); // before the player's 600 ms slide is over
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
        Tabs.openBigPlayer(main);
        Tabs.back(main);
        assertNull(main.findViewById(R.id.player_play));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());

        tabs.getTabAt(1).select();
        // On tab 1 a back press shows the press_again toast.
        Tabs.back(main);
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(2).select();
        CategoryContentFragment artists = null;
        // Picks the artist list from all category fragments by its wrapper's category.
        for (CategoryFragment f : Tabs.all(main, CategoryFragment.class))
            if (f.wrapper.category.equals("artist")) artists = f.wrapper;
        ListView categories = artists.getView().findViewById(R.id.list_categories);
        Launch.waitFor(() -> categories.getCount() > 0);
        // Clicking the first category enters it. The first back leaves the category and the second
        // returns to tab 0.
        categories.getAdapter().getView(0, null, categories).performClick();
        assertTrue(artists.insideCategory());
        Tabs.back(main);
        assertFalse(artists.insideCategory());
        Tabs.back(main);
        assertEquals(0, tabs.getSelectedTabPosition());

        tabs.getTabAt(4).select();
        // From tab 4 a single back returns to tab 0.
        Tabs.back(main);
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
