/*
 * Shows the text from SelvedexApp.privacyPolicy in the dialog_scroll layout, with a close view
 * that ends the screen.
 */
package radios.selvedex.com.radios.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvedex.appcenter.Request.Callback;
import com.selvedex.appcenter.Selvedex.SelvedexApp;
import com.selvedex.sowl.R;

/**
 * Shows the privacy policy that the app center serves, in the scrolling message layout.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scroll);

        // Declared final so the anonymous callback can capture it. The view stays empty until the
        // callback delivers the policy text.
        final TextView text = findViewById(R.id.dialog_msg);
        SelvedexApp.privacyPolicy(this, new Callback<String>() {
            @Override
            public void Do(String policy) {
                text.setText(policy);
            }
        });

        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends only this activity.
                finish();
            }
        });
    }
}
