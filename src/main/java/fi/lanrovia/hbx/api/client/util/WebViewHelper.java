/*
 * Gives WebViews an almost transparent background so the parent shows through, and loads HTML
 * built from a string resource.
 */
package fi.lanrovia.hbx.api.client.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {
  public static void setWebViewBackgroundTransparent(WebView webview, Context context) {
    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Alpha 1 of 255 is applied again once the page has loaded, and the view is drawn through
        // a hardware layer.
        view.setBackgroundColor(Color.argb(1, 0, 0, 0));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
    });

    webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
  }

  public static void setWebViewContent(WebView webview, Context context, int resourceId, String data) {
    // The resource text is the format string, so its first %s placeholder receives data.
    String details = String.format(context.getString(resourceId), data);
    webview.getSettings().setDefaultTextEncodingName("utf-8");
    webview.loadData(details, "text/html; charset=utf-8", "utf-8");
    webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
  }
}
