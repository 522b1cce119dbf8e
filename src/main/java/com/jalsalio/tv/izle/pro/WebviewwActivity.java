/*
 * Shows either inline HTML from a "data:text/html," link or a remote url in a VideoEnabledWebView,
 * with optional headers and user agent taken from a JSON "headers" extra. Its chrome client
 * switches to a separate video layout for fullscreen video, and the listener here makes the window
 * fullscreen and keeps the screen on during that time. Links with the "go:" prefix are handed to
 * VideoPlayerActivity together with a media type guessed from the url. Back first lets the chrome
 * client leave fullscreen, then goes back in the page history, then closes. Every load counts
 * toward an interstitial ad in the same "adpref" "allClicks" counter that VideoPlayerActivity
 * uses.
 */
package com.jalsalio.tv.izle.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.tv.izle.pro.Utils.VideoEnabledWebView;
import com.jalsalio.tv.izle.pro.Utils.VideoChromeClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class WebviewwActivity extends AppCompatActivity {
	
	private VideoEnabledWebView webView;
	private VideoChromeClient videoChromeClient;
	private SharedPreferences prefs;
	
	/**
	 * Stays null when there is no "headers" extra; the url is then loaded without extra headers.
	 */
	private Map<String, String> requestHeaders;
	/**
	 * Used only when it is non-empty; otherwise the fixed Chrome user agent set in setupWebView
	 * stays in place.
	 */
	private String userAgent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webvieww);

		setupWebView();
		loadContent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		prefs = getSharedPreferences("adpref", Context.MODE_PRIVATE);
		webView = (VideoEnabledWebView) findViewById(R.id.webview1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT>=17) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.96 Mobile Safari/537.36");
		webView.getSettings().setSupportMultipleWindows(true);
		if (Build.VERSION.SDK_INT>=21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		
		// The normal layout, the video container and a loading view are handed to the chrome
		// client, which uses them when the page enters or leaves fullscreen video.
		final View layout_nonvideo = this.findViewById(R.id.nonVideoLayout);
		final ViewGroup layout_video = (ViewGroup) this.findViewById(R.id.videoLayout);
		final View layout_loading = getLayoutInflater().inflate(R.layout.view_loading_video, null);

		videoChromeClient = new VideoChromeClient(layout_nonvideo, layout_video, layout_loading, webView) {
			
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				return false;
			}
		};

		videoChromeClient.setFullscreenListener(new VideoChromeClient.FullscreenListener() {
			@Override
			public void onFullscreenChanged(boolean fullScreen) {
				// Entering fullscreen adds FULLSCREEN and KEEP_SCREEN_ON and dims the system bars;
				// leaving clears both flags and makes the bars visible again.
				if (fullScreen) {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					
					getWindow().setAttributes(attrs);
					
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					
					getWindow().setAttributes(attrs);
					
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}
		});
		webView.setWebChromeClient(videoChromeClient);

		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				super.onPageStarted(view, url, bitmap);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("go:")) {
					Intent intent = new Intent();
					intent.putExtra("link", url.replaceFirst("go:", ""));
					intent.putExtra("linktype", mediaTypeOf(url));
					intent.putExtra("type", "a");
					intent.setClass(getApplicationContext(), VideoPlayerActivity.class);
					startActivity(intent);
					return true;
				} else {
					return false;
				}
				
			}
						
			// Defaults to "m3u8", and ".m3u8" is tested first, so "x.m3u8?f=.mp4" gives "m3u8".
			// The result is never empty, so the player's guessing branch is not used for these
			// links.
			private String mediaTypeOf(String url) {
				String type = "m3u8";
				if (url.contains(".m3u8")) {
					type = "m3u8";
				} else if (url.contains(".mp4")) {
					type = "mp4";
				} else if (url.contains(".mpd")) {
					type = "mpd";
				}				
				return type;
			}
			
		});
	}
	
	private void loadContent() {
		if (getIntent().getStringExtra("link").startsWith("data:text/html,")) {
			// The markup is re-encoded as base64 so that loadData does not read characters such as
			// '#' or '%' in it as url encoding.
			String unencodedHtml = getIntent().getStringExtra("link").replaceFirst("data:text/html,", "");
			try {
				String encodedHtml = Base64.encodeToString(unencodedHtml.getBytes("UTF-8"), Base64.DEFAULT);
				webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
			} catch (UnsupportedEncodingException ignore) {}
		} else {
			String url = getIntent().getStringExtra("link");
			if (getIntent().getStringExtra("headers") != null) {
				Gson gson = new Gson();
				// A User-Agent entry becomes the WebView's user agent string, and it is still sent
				// in the header map as well.
				requestHeaders = gson.fromJson(getIntent().getStringExtra("headers"), new TypeToken<HashMap<String, String>>(){}.getType());
				if (requestHeaders.containsKey("User-Agent")) {
					userAgent = requestHeaders.get("User-Agent");
				}
				
			}
			if (userAgent != null && !userAgent.isEmpty()) {
				webView.getSettings().setUserAgentString(userAgent);
			}
			
			if (requestHeaders != null) {
				webView.loadUrl(url, requestHeaders);
			} else {
				webView.loadUrl(url);
			}
		}
		// The ad counter moves after the load has started, on both the inline-HTML and the url
		// paths.
		showInterstitialAd();
		
	}
	
	@SuppressLint("ApplySharedPref")
	private void showInterstitialAd() {
		
		int allClicks = prefs.getInt("allClicks", 0) + 1;
		int clicksPerAd = Integer.valueOf(prefs.getString("clicksPerAd", "0"));

		// a clicksPerAd of 0, also when none is stored, shows no interstitial
		if (clicksPerAd > 0 && allClicks % clicksPerAd == 0) {
			final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {
					interstitialAd.show();
				}				
			});
			interstitialAd.setAdUnitId(prefs.getString("gecis", ""));
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
		
		prefs.edit().putInt("allClicks", allClicks).commit();
	}

	@Override
	public void onBackPressed() {
		// The chrome client is asked first, so while a video is fullscreen, back only leaves
		// fullscreen.
		if (!videoChromeClient.handleBackPressed()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
