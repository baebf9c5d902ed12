/* Stand-in for the ad service's handler of a web view message, which com.google.ads.l implements. */
package com.google.ads;

import android.webkit.WebView;

import java.util.HashMap;

public interface bu {

	void a(com.google.ads.a.w controller, HashMap params, WebView webView);
}
