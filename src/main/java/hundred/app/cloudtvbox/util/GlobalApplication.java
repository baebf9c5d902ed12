/*
 * Holds process-wide static state: the screen size and scale factors used to resize views from
 * design units, and shortcuts to one shared-preferences file. onCreate stores the application
 * context that every preference helper depends on, so those helpers work only after the
 * Application has been created. The scale helpers multiply by factors that stay 0 until setScale
 * is called, so scaling before then sets sizes to 0.
 */
package hundred.app.cloudtvbox.util;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.loader.LogUtil;
import krc.iptv.auth.AccountManagement;

public class GlobalApplication extends Application {

    public static boolean initialized;

    private static boolean enabled;

    private static int screenWidth;

    private static int screenHeight;

    private static float scaleX;

    private static float scaleY;

    private static String prefsName;

    private static Context appContext;

    /**
     * These are the factors that design-unit sizes are multiplied by; for example, scaleX 1.5
     * turns a width of 200 into 300.
     */
    public static void setScale(float x, float y) {
        GlobalApplication.scaleX = x;
        GlobalApplication.scaleY = y;
    }

    public static void setScreenSize(int w, int h) {
        GlobalApplication.screenWidth = w;
        GlobalApplication.screenHeight = h;
    }

    /**
     * The cast truncates toward zero, so with scaleY 0.75 a height of 33 becomes 24. A zero or
     * negative height leaves the current value. The params are changed in place without
     * setLayoutParams, so the view must already have params.
     */
    public static void scaleHeight(View v, int h) {
        if (h > 0) {
            v.getLayoutParams().height = (int) (h * scaleY);
        }
    }

    /**
     * Width and height are checked separately, so passing 0 for one keeps that dimension as it is.
     */
    public static void scaleSize(View v, int w, int h) {
        if (w > 0) {
            v.getLayoutParams().width = (int) (w * scaleX);
        }
        if (h > 0) {
            v.getLayoutParams().height = (int) (h * scaleY);
        }
    }

    /**
     * Unlike the size helpers, every margin is scaled, zeros included, and the params are set back
     * on the view. Views without margin params are left alone.
     */
    public static void scaleMargins(View v, int left, int top, int right, int bottom) {
        if (v != null && v.getLayoutParams() != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.leftMargin = (int) (left * scaleX);
            lp.topMargin = (int) (top * scaleY);
            lp.rightMargin = (int) (right * scaleX);
            lp.bottomMargin = (int) (bottom * scaleY);
            v.setLayoutParams(lp);
        }
    }

    /**
     * commit writes synchronously, and its success result is dropped.
     */
    public static void putIntPref(String key, int value) {
        appContext.getSharedPreferences(prefsName, MODE_PRIVATE)
            .edit().putInt(key, value).commit();
    }

    public static void putLongPref(String key, long value) {
        appContext.getSharedPreferences(prefsName, MODE_PRIVATE)
            .edit().putLong(key, value).commit();
    }

    public static void putStringPref(String key, String value) {
        appContext.getSharedPreferences(prefsName, MODE_PRIVATE)
            .edit().putString(key, value).commit();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Reads from the same preference file the put helpers write, and returns defValue when the key
     * is absent.
     */
    public static int getIntPref(String key, int defValue) {
        return appContext.getSharedPreferences(prefsName, MODE_PRIVATE).getInt(key, defValue);
    }

    public static long getLongPref(String key, long defValue) {
        return appContext.getSharedPreferences(prefsName, MODE_PRIVATE).getLong(key, defValue);
    }

    public static String getStringPref(String key, String defValue) {
        return appContext.getSharedPreferences(prefsName, MODE_PRIVATE).getString(key, defValue);
    }

    public static void scaleWidth(View v, int w) {
        if (w > 0) {
            v.getLayoutParams().width = (int) (w * scaleX);
        }
    }

    /**
     * A null view is ignored. Each side is scaled by the axis it lies on.
     */
    public static void scalePadding(View v, int left, int top, int right, int bottom) {
        if (v != null) {
            v.setPadding((int) (left * scaleX), (int) (top * scaleY), (int) (right * scaleX),
                (int) (bottom * scaleY));
        }

    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static float getScaleX() {
        return scaleX;
    }

    public static float getScaleY() {
        return scaleY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.debug("GlobalApplication", "application oncreate");

        // This is set before the managers are obtained, so the static helpers can use it from this
        // point on.
        GlobalApplication.appContext = getApplicationContext();

        AccountManagement.getInstance(appContext);
        EpgManager.getInstance(appContext);
    }
}
