/*
 * Swaps between the page layout and a fullscreen video container when the WebView enters or leaves
 * custom-view mode. onShowCustomView stores the video view and its callback, hides nonVideoLayout
 * and adds the view to videoLayout. onHideCustomView reverses those steps and tells the WebView
 * through the stored callback. An optional listener hears each change, and handleBackPressed lets
 * the activity route back presses here first.
 */
package com.jalsalio.tv.izle.pro.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

// Shows a page's video fullscreen in videoLayout in place of nonVideoLayout.
public class VideoChromeClient extends WebChromeClient {

	public interface FullscreenListener {
		void onFullscreenChanged(boolean fullScreen);
	}

	private final View nonVideoLayout;
	private final ViewGroup videoLayout;
	private final View loadingView;
	private View videoView;
	/**
	 * Set only while a video is fullscreen. onHideCustomView clears it together with videoView.
	 */
	private CustomViewCallback videoViewCallback;
	private FullscreenListener fullscreenListener;

	public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
	}

	public void setFullscreenListener(FullscreenListener listener) {
		fullscreenListener = listener;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoViewCallback = callback;
		// INVISIBLE rather than GONE keeps the page laid out underneath, so it comes back at the
		// same size.
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		if (fullscreenListener != null) {
			fullscreenListener.onFullscreenChanged(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// A second hide, from the WebView or from handleBackPressed, returns here. Without this
		// check it would undo the layout twice or call the callback again.
		if (videoView == null) {
			return;
		}
		// The fields are cleared before the callback runs, so a reentrant onHideCustomView from
		// inside it stops at the null check.
		CustomViewCallback callback = videoViewCallback;
		videoView = null;
		videoViewCallback = null;
		videoLayout.setVisibility(View.GONE);
		videoLayout.removeAllViews();
		nonVideoLayout.setVisibility(View.VISIBLE);
		if (callback != null) {
			callback.onCustomViewHidden();
		}
		if (fullscreenListener != null) {
			fullscreenListener.onFullscreenChanged(false);
		}
	}

	// Stands in while a page's video loads.
	@Override
	public View getVideoLoadingProgressView() {
		return loadingView;
	}

	// Leaves fullscreen when a video is shown; otherwise the back press is not handled here.
	public boolean handleBackPressed() {
		if (videoView != null) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
