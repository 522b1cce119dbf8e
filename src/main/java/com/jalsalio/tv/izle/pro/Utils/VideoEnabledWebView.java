/*
 * A plain WebView subclass with the two constructors needed to create it in code and to inflate it
 * from layout XML.
 */
package com.jalsalio.tv.izle.pro.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// The web screen's WebView, whose page videos VideoChromeClient shows fullscreen.
public class VideoEnabledWebView extends WebView {
	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
