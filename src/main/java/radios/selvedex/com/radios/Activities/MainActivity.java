/*
 * Runs the app's main screen: a tab strip bound to a ViewPager of category pages, a mini player
 * bar, a side drawer and a full player fragment that slides up. Tabs are built first from a key
 * list whose optional entries depend on VALUES flags, and the pager adapter is sized from the
 * resulting tab count. Tab positions, pager positions and the key list rebuilt in backPressed must
 * therefore agree. A tab listener and a page listener keep tabs and pages in step in both
 * directions. The playerFragment field, set by OpenBigPlayer and cleared by CloseBigPlayer,
 * decides whether back closes the player or goes through per-tab handling.
 */
package radios.selvedex.com.radios.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.selvedex.appcenter.Selvedex.Ads;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.ConnectionHelper;
import com.torrarel.appbase.Helpers.PermissionsHelper;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;

import radios.selvedex.com.radios.Adapters.MainPagerAdapter;
import radios.selvedex.com.radios.Classes.Constants;
import radios.selvedex.com.radios.Classes.PlayerNotification;
import radios.selvedex.com.radios.Classes.Radio;
import radios.selvedex.com.radios.Classes.RadioPlayer;
import radios.selvedex.com.radios.Dialogs.MsgDialog;
import radios.selvedex.com.radios.Fragments.CategoryContentFragment;
import radios.selvedex.com.radios.Fragments.PlayerFragmnet;
import radios.selvedex.com.radios.VALUES;
import radios.selvedex.com.radios.Youtube.FileDownloader;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance, assigned in onCreate; nothing here clears it.
     */
    public static MainActivity me;

    private MainPagerAdapter pagerAdapter;
    private PlayerFragmnet playerFragment;

    /**
     * Last pager position already mirrored onto the tab strip, so the page and tab listeners do
     * not keep re-selecting each other.
     */
    private int prevTab = 0;
    /**
     * True for one second after a back press on an exit tab; a second back press inside that
     * window closes the app.
     */
    private boolean pressAgainToExit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        me = this;

        // Order matters: initPager sizes the adapter from the tab count, so the tabs must exist
        // before it runs.
        initTabs();
        initPager();
        initControls();

        TabLayout tabs = findViewById(R.id.main_tabs);
        // Selecting tab 0 fires onTabSelected, which moves the pager to the first page.
        tabs.getTabAt(0).select();

        // Without a connection the message is shown, but the screen still finishes loading
        // normally.
        if (!ConnectionHelper.ConnectedToInternet(this)) {
            MsgDialog dialog = new MsgDialog();
            dialog.message = AppHelper.String(this, "connection_error");
            dialog.show(getSupportFragmentManager(), "");
        }

        // If playback is already running, for example after the activity is recreated, the mini
        // player is restored with the current radio instead of waiting for a new connection.
        if (RadioPlayer.instance(this).IsPlaying()) {
            RefreshMiniPlayer();
        }

        requirePermission();

        LinearLayout banner = findViewById(R.id.main_banner);
        Ads.banner(banner);
    }

    private void requirePermission() {
        String FOREGROUND_SERVICE = "FOREGROUND_SERVICE";

        if (!PermissionsHelper.CheckPermission(this, FOREGROUND_SERVICE)) {
            PermissionsHelper.RequestPermissions(this, 101, new String[]{FOREGROUND_SERVICE});
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initTabs() {
        final TabLayout tabs = findViewById(R.id.main_tabs);
        final ViewPager pager = findViewById(R.id.main_frame);
        // The key order sets tab positions. With both optional tabs on, download is 0 and
        // radio_tunes is 5; with both off, radios is 0 and favorites is 3. backPressed rebuilds
        // this same list, so any change must be made in both places.
        ArrayList<String> list = new ArrayList<>();

        if (VALUES.display_download(this)) {
            list.add("download");
        }

        list.add("radios");
        list.add("artists");
        list.add("genres");
        list.add("favorites");

        if (VALUES.display_radiotunes(this)) {
            list.add("radio_tunes");
        }

        for(String key : list) {
            String tabName = AppHelper.String(this, key);
            TabLayout.Tab tab = tabs.newTab().setText(tabName);
            tabs.addTab(tab);
        }

        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Re-tapping the current tab leaves the page unchanged and only passes its
                // position to the adapter.
                pagerAdapter.selectedTab(tab.getPosition());
            }
        });
    }

    private final void initPager() {
        final TabLayout tabs = findViewById(R.id.main_tabs);
        final ViewPager pager = findViewById(R.id.main_frame);
        // Page count comes from the tabs: four to six, depending on the two optional flags.
        pagerAdapter = new MainPagerAdapter(this,  tabs.getTabCount());

        pager.setAdapter(pagerAdapter);
        // Seven is above the largest possible page count of six, so every page is kept alive
        // rather than destroyed when the user scrolls away from it.
        pager.setOffscreenPageLimit(7);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // A swipe changes the page first, and this selects the matching tab. That tab's
                // listener then calls setCurrentItem with the same position, and the prevTab check
                // stops the echo from selecting again.
                if (prevTab != position) {
                    prevTab = position;
                    tabs.getTabAt(position).select();
                }

                // radio_tunes is always last in the key list, so its index is 5 with the download
                // tab and 4 without it.
                int radioTunesTab = VALUES.display_download(MainActivity.this) ? 5 : 4;
                // The disclaimer is meant for the first visit only, and its flag is saved right
                // after the dialog is shown. If saving throws, the exception is dropped and the
                // dialog appears again on a later visit.
                if (position == radioTunesTab && !SecurePreferences.getBooleanValue(MainActivity.this, "radiotunes_disclaimer", false)) {
                    MsgDialog dialog = new MsgDialog();
                    dialog.message = getString(R.string.radiotunes_disclaimer);
                    dialog.show(getSupportFragmentManager(), "");
                    try {
                        SecurePreferences.setValue(MainActivity.this, "radiotunes_disclaimer", true);
                    }
                    catch (Exception e) { }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }


    /**
     * Swaps the mini player bar for the loading panel, with a spinner and the connecting label.
     */
    public void StartConnecting() {
        TextView message = findViewById(R.id.connecting_label);
        message.setText(getString(R.string.connecting));
        findViewById(R.id.mini_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.mini_player).setVisibility(View.GONE);
        findViewById(R.id.mini_loading_circle).setVisibility(View.VISIBLE);
    }

    /**
     * Reuses StartConnecting to show the loading panel, then replaces its label with the error
     * text and hides the spinner. The panel stays visible and the player bar stays hidden.
     */
    public void ConnectingFailed() {
        StartConnecting();
        TextView message = findViewById(R.id.connecting_label);
        message.setText(AppHelper.String(this, "error_connecting"));
        findViewById(R.id.mini_loading_circle).setVisibility(View.GONE);
    }

    private void RefreshMiniPlayer() {
        StartMiniPlayer();
        // Reads the radio held by the player; onCreate calls this only while IsPlaying reports
        // true.
        setCurrentRadio(RadioPlayer.instance(this).getCurrentRadio());
    }

    public void StartMiniPlayer() {
        findViewById(R.id.mini_loading).setVisibility(View.GONE);
        findViewById(R.id.mini_player).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.mini_play)).setImageResource(R.drawable.pause);
        findViewById(R.id.current_radio).setSelected(true);
    }

    public void setCurrentRadio(Radio radio) {
        TextView current_radio = findViewById(R.id.current_radio);
        current_radio.setText(radio.Name());

        radio.LoadImageView(findViewById(R.id.radio_miniplayer_icon));

        final ImageView close = findViewById(R.id.close);

        // Each call registers a new listener that replaces the previous one. Closing only hides
        // the bar and pauses, so StartMiniPlayer must run to show the bar again.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout miniplayer = findViewById(R.id.mini_player);
                miniplayer.setVisibility(View.GONE);
                RadioPlayer.instance(v.getContext()).Pause();
            }
        });
    }

    private void initControls() {
        ImageView search = findViewById(R.id.search_btn);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenSearch();
            }
        });

        LinearLayout miniplayer = findViewById(R.id.mini_player);
        miniplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenBigPlayer();
            }
        });

        ImageView burger = findViewById(R.id.main_burger);
        burger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenDrawer();
            }
        });

        initDrawerControls();
    }

    private void initDrawerControls() {
        NavigationView navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any other item id skips the switch and only closes the drawer.
                switch (item.getItemId()) {
                    case R.id.nav_privacy:
                        Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_rate:
                        final String appPackageName = getPackageName();
                        try {
                            // The market URI opens the store app. When no activity can handle it,
                            // the web store page for the same package opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;

                    case R.id.nav_share:
                        VALUES.ShareApp(MainActivity.this);
                        break;
                }
                CloseDrawer();
                // Returning false keeps the tapped item from being shown as selected in the
                // NavigationView.
                return false;
            }
        });
    }

    private void OpenSearch() {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * The full player slides in. After 600 ms, matching the slide animation, the main content is
     * hidden, unless CloseBigPlayer has run within that delay and cleared playerFragment.
     */
    private void OpenBigPlayer() {
        Ads.tryInterstitial(this);
        playerFragment = new PlayerFragmnet();
        playerFragment.setActivity(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        transaction.replace(R.id.big_player_frame, playerFragment);
        transaction.commit();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerFragment != null) {
                    findViewById(R.id.main_content).setVisibility(View.GONE);
                    playerFragment.TakeBanner();
                }
            }
        }, 600);


    }

    /**
     * Clearing playerFragment marks the full player as closed. backPressed and onKeyDown use that
     * null check to decide what back and volume keys do.
     */
    public void CloseBigPlayer() {
        if (playerFragment != null) {
            playerFragment.StopAnimation();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        // The fragment is removed before the field is cleared, because remove needs the reference.
        transaction.remove(playerFragment).commit();
        playerFragment = null;

        // Main content is shown again because OpenBigPlayer hides it once the slide-up finishes.
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
    }

    private void backPressed() {
        // Back closes the full player first; per-tab handling applies only while it is closed.
        if (playerFragment != null) {
            CloseBigPlayer();
        }
        else {
            TabLayout tabs = findViewById(R.id.main_tabs);
            int current_tab = tabs.getSelectedTabPosition();
            ArrayList<String> list = new ArrayList<>();

            if (VALUES.display_download(this)) {
                list.add("download");
            }

            list.add("radios");
            list.add("artists");
            list.add("genres");
            list.add("favorites");

            if (VALUES.display_radiotunes(this)) {
                list.add("radio_tunes");
            }

            // Maps the selected position back to its key, using the same list order as initTabs;
            // for example, position 1 with the download tab on is "radios".
            String tab_ref = list.get(current_tab);

            // download and radios are the exit tabs and need a double press. artists first leaves
            // an open category, favorites jumps to tab 0, and radio_tunes calls webviewBack on its
            // page.
            if (tab_ref.equals("download")) {
                pressAgainToExit();
            }
            else if (tab_ref.equals("radios")) {
                pressAgainToExit();
            }
            else if (tab_ref.equals("artists")) {
                CategoryContentFragment cat = pagerAdapter.Artists();

                if (cat.insideCategory()) {
                    cat.returnToCategory();
                }
                else {
                    // Tab 0 is download when that tab is shown, otherwise radios.
                    tabs.getTabAt(0).select();
                }
            }
            else if (tab_ref.equals("favorites")) {
                tabs.getTabAt(0).select();
            }
            else if (tab_ref.equals("radio_tunes")) {
                pagerAdapter.RadioTunes().webviewBack();
            }
        }
    }


    private void pressAgainToExit() {
        if (pressAgainToExit) {
            AppHelper.CloseApp(this);
        }
        else {
            pressAgainToExit = true;

            // Example: a first press at 0 ms sets the flag and shows the toast. A second press
            // before 1000 ms closes the app, while one at 1200 ms only starts a new window.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    pressAgainToExit = false;
                }
            }, 1000);

            AppHelper.Toast(this, AppHelper.String(this, "press_again"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to backPressed. Both paths return false, so volume keys are never consumed
        // here and the system still changes the volume.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            backPressed();
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (playerFragment == null)
                return false;
        }

        return false;
    }

    private void OpenDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_container);
        drawer.openDrawer(Gravity.LEFT);
    }

    private void CloseDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_container);
        drawer.closeDrawer(Gravity.LEFT);
    }

    public void UpdateMetadata(String title) {
        // Title updates reach the full player only while it is open; with it closed they are
        // dropped.
        if (playerFragment != null) {
            playerFragment.UpdateMetadata(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void StartNotification() {
        Intent notificationIntent = new Intent(this, PlayerNotification.class);
        notificationIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);

        // From Android O, a service started from the background must be launched with
        // startForegroundService and then move itself to the foreground; older versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(notificationIntent);
        }
        else {
            startService(notificationIntent);
        }
    }

    private void downloadWithPermission(String url, String title) {
        // Shows a toast when the download starts and another when it finishes; progress updates
        // are ignored.
        FileDownloader.Download(this, url, title, new Action() {
            @Override
            public void Do() {
                Toast.makeText(getApplicationContext(), getString(R.string.start_download), Toast.LENGTH_SHORT).show();
            }
        },
                new ParamAction<Integer>() {
                    @Override
                    public void Do(Integer progress) {

                    }
                },
                new Action() {
                    @Override
                    public void Do() {
                        Toast.makeText(getApplicationContext(), getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 102 downloads the current radio's stream URL, named after the radio,
            // once the first requested permission is granted.
            case 102: {
                Radio radio = RadioPlayer.instance(this).getCurrentRadio();
                // No radio is left once playback was closed while paused: nothing to download.
                if (radio != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadWithPermission(radio.URL(), radio.Name());
                }
            }
        }

    }
}
