package android.webkit;

import android.content.Intent;
import android.net.Uri;

/**
 * The WebViewClient of the small banners: a tapped banner link opens outside the app.
 */
public class BannersWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.getContext().startActivity(intent);
		return true;
	}
}
