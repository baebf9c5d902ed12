/*
 * A thin wrapper over android.util.Log that puts "> " before every message. It drops all output
 * while the public enabled flag is false, and any caller can change that flag at runtime.
 */
package hundred.app.cloudtvbox.loader;

import android.util.Log;

public class LogUtil {

    public static boolean enabled = true;

    private static String prefix = "> ";

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, prefix + message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, prefix + message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, prefix + message);
        }
    }
	
	public static void warn(String tag, String message){
		if (enabled) {
            Log.w(tag, prefix + message);
        }
	}

}
