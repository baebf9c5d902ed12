/*
 * Receives onTimeout from TimeoutTask when buffering lasts 30 seconds or the stream completes.
 */
package hundred.app.cloudtvbox.util;

public interface StallListener {
    public void onTimeout();
}
