/*
 * Shows a random splash image, starts the RadioPlayer service, loads remote settings and opens
 * MainActivity. MainActivity opens only after both phases have reported to finishLoading: phase 1
 * from a one-second timer and phase 2 for loading. The allfinished flag makes that switch happen
 * at most once.
 */
package radios.selvedex.com.radios.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvedex.appcenter.Selvedex.SelvedexApp;
import com.selvedex.appcenter.Request.Callback;
import com.selvedex.sowl.R;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.Random;

import radios.selvedex.com.radios.Classes.RadioPlayer;
import radios.selvedex.com.radios.VALUES;

public class SplashActivity extends AppCompatActivity {

    private boolean timerFinished = false, loadingFinished = false, allfinished = false;

    public void finishLoading(int phase) {
        // The phases may arrive in either order; any other number only rechecks the gate.
        if (phase == 1)
            timerFinished = true;
        else if (phase == 2)
            loadingFinished = true;

        if (!allfinished && timerFinished && loadingFinished) {
            allfinished = true;
            goToApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView image = findViewById(R.id.imageView);
        image.setImageResource(getRandomSplash());

        startService(new Intent(this, RadioPlayer.class));

        initTimer();

        SelvedexApp.init(this, getString(R.string.is_test).equals("true") , "YOUR_SELVEDEX_APP_ID",
                new Callback<Void>() {
                    @Override
                    public void Do(Void aVoid) {
                        try {
                            // A flag is on only when its custom value is exactly "1"; a missing
                            // value defaults to "0" and stores false. If reading or storing
                            // throws, the remaining flag is skipped, but VALUES.init still runs.
                            String youtube_enabled = SelvedexApp.getCustomData(SplashActivity.this, "youtube_enabled", "0");
                            SecurePreferences.setValue(SplashActivity.this, "display_download", youtube_enabled.equals("1"));

                            String radiotunes_enabled = SelvedexApp.getCustomData(SplashActivity.this, "radiotunes_enabled", "0");
                            SecurePreferences.setValue(SplashActivity.this, "display_radiotunes", radiotunes_enabled.equals("1"));

                        }
                        catch (Exception e) {}

                        VALUES.init(SplashActivity.this);
                    }
                });
    }



    private void initTimer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoading(1);
            }
        }, 1000);
    }

    private void goToApp() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }





    private int getRandomSplash() {
        Random rand = new Random();
        // nextInt(7) gives 0 to 6, so the drawable name is splash1 through splash7; getIdentifier
        // returns 0 if no such drawable exists.
        int rand_num = rand.nextInt(7) + 1;
        String pkg=getPackageName();
        return getResources().getIdentifier("splash"+rand_num,"drawable",pkg);
    }

}
