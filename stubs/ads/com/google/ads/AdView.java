/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView): no ad network is called.
 * It shows a plain placeholder with a word on it where the banner would be.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	/**
	 * size and adUnitId are ignored, unlike the SDK's AdView.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 193, 7));
		setTextColor(Color.BLACK);
		setText("廣告");
	}

	/** Loading only marks the placeholder as loaded: the stand-in serves no ads. */
	public void loadAd(AdRequest request) {
		setTag(request);
	}

	/** Destroys the view: the placeholder just drops its request. */
	public void destroy() {
		setTag(null);
	}
}
