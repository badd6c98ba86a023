// Stand-in for the AdvancedWebView library (not served by any registry): a WebView with its
// loadUrl(url, preventCaching).
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadUrl(String url, boolean preventCaching) {
        if (preventCaching)
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadUrl(url);
    }
}
