/*
 * An image view that animates by stepping its drawable's level: start posts message 0 to a
 * handler, which advances the frame every 300 ms while the view is shown. Hiding the view stops
 * the animation and resets it to level 0.
 */
package hundred.app.cloudtvbox.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.cloudtvbox.lvideo.R;

public class LoadingProgressBar extends ImageView {
	
	/**
	 * Package-private so the handler can advance it; only the handler's modulo keeps the level in
	 * range.
	 */
	int frame = 0;
	private boolean running = false;
	private Handler handler = new LoadingProgressBarHandler(this);
	
	public LoadingProgressBar(Context context) {
		super(context);
		init();
	}
	
	public LoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LoadingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setImageResource(R.drawable.img_loading_layerlist);
		reset();
	}

	final void reset() {
		setImageLevel(0);
		frame = 0;
		running = false;
	}

	public void start() {
		if (!running) {
			stop();
			handler.sendMessage(handler.obtainMessage(0));
			running = true;
		}
	}

	public void stop() {
		if (running) {
			running = false;
			handler.removeMessages(0);
		}
	}

	/**
	 * Any value other than VISIBLE cancels pending frames and rewinds to level 0.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			start();
		} else {
			stop();
			reset();
		}
	}
}
