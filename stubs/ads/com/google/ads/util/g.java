/* Stand-in for the ad service's logger: b logs a warning, d an error with its cause. */
package com.google.ads.util;

import android.util.Log;

public final class g {

	public static void b(String message) {
		Log.w("Ads", message);
	}

	public static void d(String message, Throwable cause) {
		Log.e("Ads", message, cause);
	}
}
