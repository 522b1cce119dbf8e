/*
 * Shows a fixed portal page in a WebView under a toolbar whose navigation button acts as back.
 * setupToolbar both sets up the toolbar and finds the WebView, so it has to run before
 * setupWebView, which uses that field. JavaScript, DOM storage and zoom are on, mixed content is
 * never allowed, and remote debugging follows the build's debuggable flag.
 */
package com.jalsalio.tv.izle.pro;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Webvieww2Activity extends AppCompatActivity {

	private Toolbar toolbar;
	private TextView titleView;
	private WebView webView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webvieww2);
		
		// Order matters: setupToolbar assigns webView, which setupWebView then uses.
		setupToolbar(savedInstanceState);
		setupWebView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setupToolbar(Bundle savedInstanceState) {
		toolbar = (Toolbar) findViewById(R.id._toolbar);
		setSupportActionBar(toolbar);
		// Shows the up arrow; its click is routed to onBackPressed by the listener below.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleView = (TextView) findViewById(R.id.textview1);
		webView = (WebView) findViewById(R.id.webview1);
		// The WebView is looked up here rather than in setupWebView, together with the title view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}
			
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
				super.onPageStarted(webView, url, bitmap);
			}
		});
	}
	
	
	
	private void setupWebView() {
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT>=17) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		if (Build.VERSION.SDK_INT>=21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.getSettings().setUserAgentString("Mozilla/5.0\u00a0(Linux;\u00a0Android\u00a04.0.4;\u00a0Galaxy\u00a0Nexus\u00a0Build/IMM76B)\u00a0AppleWebKit/535.19\u00a0(KHTML,\u00a0like\u00a0Gecko)\u00a0Chrome/18.0.1025.133\u00a0Mobile\u00a0Safari/535.19");
		webView.setWebChromeClient((new WebChromeClient() {
			@Override
			
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				// Returning false refuses window.open requests, even though multiple windows are
				// turned on above.
				return false;
			}
			
		}));
		if (Build.VERSION.SDK_INT >= 19) {
			// Remote WebView debugging is on only when the app is built as debuggable.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		webView.loadUrl("https://tvportal.example");
	}
	
}
