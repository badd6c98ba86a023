/*
 * Keeps a foreground media notification with previous, play or pause, next and close buttons for
 * the shared RadioPlayer, and carries out those buttons. Each button is a PendingIntent that sends
 * this service an intent with its own action, and onStartCommand runs the matching player call.
 * The start and play actions rebuild the notification so its play icon and radio name follow the
 * player. The album art is fetched once per start action and kept in currentBitmap, so later
 * rebuilds reuse it. Close stops playback, drops the foreground state and ends the service.
 */
package radios.selvedex.com.radios.Classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.selvedex.appcenter.Selvedex.Ads;
import com.selvedex.sowl.R;
import com.torrarel.appbase.Utilities.ParamAction;

import radios.selvedex.com.radios.Activities.MainActivity;
import radios.selvedex.com.radios.App;

public class PlayerNotification extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        RadioPlayer player = RadioPlayer.instance(getBaseContext());
        // A null intent comes when the system restarts a sticky service. There is no action to
        // run, so the service just stays started.
        if (intent == null)
            return START_STICKY;

        if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
            // Clearing the bitmap makes showNotification fetch the default art again before it
            // draws the image.
            currentBitmap = null;
            showNotification();
        }
        else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
            RadioPlayer.instance(getBaseContext()).PlayPrevRadio();

            Ads.tryInterstitial(App.getContext());
        }
        else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
            // Toggles playback, then rebuilds the notification so the button shows the stop icon
            // while playing and the play icon otherwise.
            if (player.IsPlaying())
                player.Pause();
            else
                player.Resume();
            showNotification();
        }
        else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
            if (player != null)
                player.PlayNextRadio();

            Ads.tryInterstitial(App.getContext());
        }
        else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
            if (player != null)
                player.StopIfPlaying();

            // Removes the notification together with the foreground state, then ends the service.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    RemoteViews views;
    RemoteViews bigViews;
    Notification status;

    Bitmap currentBitmap;

    private void showNotification() {
        // Both layouts are built anew on each call, so every image, click target and text below
        // must be set again each time.
        views = new RemoteViews(getPackageName(), R.layout.notification_player);
        bigViews = new RemoteViews(getPackageName(),
                R.layout.notification_player);

        // With no art yet, the default art loads asynchronously, and its callback stores it and
        // calls showNotification again. This call still goes on and posts the notification without
        // an image, which the second call then replaces.
        if (currentBitmap == null)
            Constants.getDefaultAlbumArt(this, new ParamAction<Bitmap>() {
                @Override
                public void Do(Bitmap param) {
                    currentBitmap = param;

                    showNotification();
                }
            });
        else {
            views.setImageViewBitmap(R.id.notification_image, currentBitmap);
            bigViews.setImageViewBitmap(R.id.notification_image, currentBitmap);
        }

        RadioPlayer player = RadioPlayer.instance(getBaseContext());
        if (player != null)
            if (player.IsPlaying()) {
                bigViews.setImageViewResource(R.id.notification_play,
                        R.drawable.stop_circle);
                views.setImageViewResource(R.id.notification_play,
                        R.drawable.stop_circle);
            } else {
                bigViews.setImageViewResource(R.id.notification_play,
                        R.drawable.play_circle);
                views.setImageViewResource(R.id.notification_play,
                        R.drawable.play_circle);
            }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
        // The tap intent opens MainActivity in a new task, clearing any task it already had.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // All four service intents use request code 0 but differ by action, so each PendingIntent
        // stays distinct and each button sends its own action.
        Intent previousIntent = new Intent(this, PlayerNotification.class);
        previousIntent.setAction(Constants.ACTION.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, PlayerNotification.class);
        playIntent.setAction(Constants.ACTION.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, PlayerNotification.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent contIntent = new Intent(this, PlayerNotification.class);
        contIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        PendingIntent pcontIntent = PendingIntent.getService(this, 0, contIntent, 0);

        views.setOnClickPendingIntent(R.id.notification_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.notification_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.notification_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_prev,
                ppreviousIntent);

        views.setOnClickPendingIntent(R.id.notification_close, pcontIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_close, pcontIntent);

        // The controls are shown and the other panel hidden on both layouts, every time.
        views.setViewVisibility(R.id.not_controls, View.VISIBLE);
        views.setViewVisibility(R.id.not_ad_to_continue, View.GONE);

        bigViews.setViewVisibility(R.id.not_controls, View.VISIBLE);
        bigViews.setViewVisibility(R.id.not_ad_to_continue, View.GONE);

        Notification.Builder builder;

        NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel. Creating a channel again with an existing
        // id does not add a second one, and the builder must use that same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("3000", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Chanel Description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(getBaseContext(), "3000");
        }
        else
            builder = new Notification.Builder(getBaseContext());

        if (player != null && player.getCurrentRadio() != null) {
            views.setTextViewText(R.id.notification_name, player.getCurrentRadio().Name());
            bigViews.setTextViewText(R.id.notification_name, player.getCurrentRadio().Name());
        }

        // The custom layouts, flags, icon and tap intent are set on the built Notification's
        // fields rather than through the builder. FLAG_ONGOING_EVENT keeps the user from swiping
        // the notification away.
        status = builder
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        status.contentView = views;
        status.bigContentView = bigViews;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.icon;
        status.contentIntent = pendingIntent;

        // Always the same id, so each call updates the one notification instead of adding another.
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
