/* Stand-in for the ad service's overlay web view. */
package com.google.ads.a;

import android.content.Context;
import android.webkit.WebView;

public class a_2 extends WebView {

	public a_2(Context context) {
		super(context);
	}
}
