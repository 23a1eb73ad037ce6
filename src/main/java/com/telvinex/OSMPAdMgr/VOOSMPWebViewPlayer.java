/*
 * Shows an ad page in a WebView inside the base class's view container and drives it by loading
 * "javascript:" URLs that call functions defined in that page. load builds the WebView on the UI
 * thread and stores it in mViewPlayer. Every control method goes through loadUrl, which posts the
 * script back to the UI thread and does nothing while mViewPlayer is still null. So load must run
 * first, and commands sent before its runnable has executed are skipped.
 */
package com.telvinex.OSMPAdMgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOOSMPWebViewPlayer extends VOOSMPAdViewPlayer {
	public final String mTag = "@@@VOOSMPWebViewPlayer";
	/**
	 * Handed to addJavascriptInterface in load under the name "appInf", before the page content
	 * starts loading.
	 */
	public Object mAppInf = null;
	public WebChromeClient mWebChromeClient = null;
	public WebViewClient mWebViewClient = null;

	public VOOSMPWebViewPlayer(Context context, ViewGroup viewContainer,
			Object appInf) {
		super(context, viewContainer);

		mAppInf = appInf;
		mWebChromeClient = new WebChromeClientCustomPoster();
		// Only logs the URL of each finished page and adds no navigation handling of its own.
		mWebViewClient = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				voLog.i(mTag, "onPageFinished " + url);
			}
		};
	}

	@Override
	public void adjustUIOffset() {
		String command = "javascript:" + "adjustOffset()";
		loadUrl(command);
	}

	@Override
	public void configureUI(String componentList) {
		// componentList is spliced in as raw script text, so it must already be a valid JavaScript
		// expression; for example "['play','mute']" yields
		// "javascript:configureUI(['play','mute'])".
		String command = "javascript:" + "configureUI(" + componentList + ")";
		loadUrl(command);
	}

	@Override
	public void destroyHelper() {
		voLog.i(mTag, "WebView destroyHelper");
		// Works on the WebView directly instead of posting to the UI thread, so the caller must
		// already be on that thread.
		if (null != mViewPlayer) {
			WebView wv = (WebView) mViewPlayer;
			wv.clearHistory();
			wv.clearCache(true);
			wv.loadUrl("about:blank");
			wv.removeAllViews();
			wv.destroyDrawingCache();
			wv.destroy();
		}
	}

	@Override
	public void load(final String data, final boolean isUrl,
			final String baseUrl, final boolean hideViewPlayer) {

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				WebView webViewPlayer = new WebView(mContext);
				mViewPlayer = webViewPlayer;
				webViewPlayer.setBackgroundColor(Color.parseColor("#000000"));
				webViewPlayer.setVerticalScrollBarEnabled(false);
				webViewPlayer.setHorizontalScrollBarEnabled(false);
				webViewPlayer.getSettings().setJavaScriptEnabled(true);
				webViewPlayer.getSettings().setAppCacheEnabled(false);
				webViewPlayer.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				webViewPlayer.getSettings()
						.setMediaPlaybackRequiresUserGesture(false);
				// Returning true for ACTION_MOVE consumes drags, so the page cannot be scrolled or
				// panned; taps and other actions return false and reach the WebView.
				webViewPlayer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return (event.getAction() == MotionEvent.ACTION_MOVE);
					}

				});
				webViewPlayer.setWebChromeClient(mWebChromeClient);
				webViewPlayer.setWebViewClient(mWebViewClient);
				webViewPlayer.addJavascriptInterface(mAppInf, "appInf");
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				webViewPlayer.setLayoutParams(params);
				// When isUrl is true, data is treated as an address; otherwise it is HTML rendered
				// against baseUrl, with the default encoding and no history URL.
				if (isUrl)
					webViewPlayer.loadUrl(data);
				else
					webViewPlayer.loadDataWithBaseURL(baseUrl, data,
							"text/html", null, null);
				// INVISIBLE keeps the view in the layout and still lets the page load, so the view
				// can be shown later without a reload.
				if (hideViewPlayer)
					webViewPlayer.setVisibility(View.INVISIBLE);
				mViewContainer.addView(webViewPlayer);
			}
		});
	}

	public void loadUrl(final String url) {
		if (null != mViewPlayer) {
			// The view is captured now, so a command that is already queued keeps its target even
			// if a later load replaces mViewPlayer.
			final WebView wv = (WebView) mViewPlayer;

			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					wv.loadUrl(url);
				}
			});
		}
	}

	@Override
	public void playPause() {
		String command = "javascript:" + "playPauseAd()";
		loadUrl(command);
	}

	@Override
	public void resume() {
		String command = "javascript:" + "resumeAd()";
		loadUrl(command);
	}

	@Override
	public void start() {
		String command = "javascript:" + "startAd()";
		loadUrl(command);
	}

	@Override
	public void stop() {
		String command = "javascript:" + "stopAd()";
		loadUrl(command);
	}

	@Override
	public void suspend() {
		String command = "javascript:" + "suspendAd()";
		loadUrl(command);

	}

	@Override
	public void toggleAudio() {
		String command = "javascript:" + "toggleAudio()";
		loadUrl(command);
	}
}
