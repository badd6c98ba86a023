/*
 * Hosts a web view that loads a fixed popular-stations page when the fragment starts; webviewBack
 * steps the same view back one page in its history.
 */
package radios.selvedex.com.radios.Fragments;

import com.selvedex.sowl.R;
import com.torrarel.appbase.Base.BaseFragment;

import im.delight.android.webview.AdvancedWebView;

public class RadioTunesFragment extends BaseFragment {

	@Override
	public void Layout() {
		layout = R.layout.fragment_radiotunes;
	}

	@Override
	public void Start() {
		AdvancedWebView webview = findViewById(R.id.webview_content);
		webview.loadUrl("https://www.radiotunes.com/#popular", true);
	}

	public void webviewBack() {
		AdvancedWebView w = findViewById(R.id.webview_content);
		w.goBack();
	}
}
