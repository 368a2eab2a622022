package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of template_webview, in which WebViewFactory shows question and explanation HTML.
 */
public class MeldenorWebView extends WebView {

	public MeldenorWebView(Context context, AttributeSet attrs){
		// The constructor that layout inflation calls.
		super(context, attrs);
	}
}
