/*
 * Drives the bar's animation: each message 0 sets the level to (frame+1) mod 24 and reposts itself
 * after 300 ms, so frame 23 gives level 0; once the bar isn't shown it resets instead.
 */
package hundred.app.cloudtvbox.widget;

import android.os.Handler;
import android.os.Message;

class LoadingProgressBarHandler extends Handler {
	
	final LoadingProgressBar bar;

	LoadingProgressBarHandler(LoadingProgressBar bar) {
		this.bar = bar;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (bar.isShown()) {
				bar.setImageLevel((++bar.frame) % 24);
				sendMessageDelayed(obtainMessage(0), 300);
			} else {
				bar.reset();
			}
		default:
			break;
		}
	}
}
