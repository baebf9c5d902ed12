package hundred.app.cloudtvbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Scrolls its text by posting itself as a Runnable. Each run moves the text by speed pixels and
 * reposts after frameDelay ms, until it is stopped, hidden or detached.
 */
public class MarqueeTextView extends TextView implements Runnable {
	/**
	 * Checked at the top of run(), so a run already queued does nothing after stopScrolling().
	 */
	private volatile boolean stopped = false;

	/**
	 * width of text needed to show entire text
	 */
	private int textWidth = 0;
	private int startX;

	/**
	 * whether the text has been measured and the scroller positioned
	 */
	private boolean measured = false;

	/**
	 * How many pixels to move text on each redraw (Default 1)
	 */
	private int speed = 1;

	/**
	 * number of milliseconds to wait in between drawing attempts
	 */
	private int frameDelay = 25;

	/**
	 * pixel position of text scroller
	 */
	private int scrollPos = 0;

	/**
	 * direction the text should scroll
	 */
	private ScrollDirection direction = ScrollDirection.RIGHT;

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor forces a single line and starts scrolling. The one-argument
		// constructor leaves the text still until startMarquee() is called.
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.setSingleLine(true);
		startMarquee();
	}

	/**
	 * measure the width of the text and remember the starting scroll position
	 */
	private void getTextWidth() {
		TextPaint p = getPaint();
		String text = this.getText().toString();
		textWidth = (int) p.measureText(text);
		startX = getScrollX();
	}
	
	/**
	 * begin the marquee effect
	 */
	public void startMarquee() {
		resumeScrolling();
	}
	
	/**
	 * reset the text scroller to the default position
	 */
	protected void resetPosition() {
		if (direction == ScrollDirection.RIGHT) {
			scrollPos = startX;
		} else if (direction == ScrollDirection.LEFT) {
			// Scrolling left begins with the text shifted by its full width.
			scrollPos = textWidth;
		}
		scrollTo(scrollPos, 0);
	}
	
	/**
	 * resume scrolling after being paused
	 */
	public void resumeScrolling() {
		this.stopped = false;
		// Removing before posting keeps at most one pending run, so repeated resumes do not speed
		// up the scroll.
		this.removeCallbacks(this);
		this.post(this);
	}

	/**
	 * pause scrolling if started
	 */
	public void stopScrolling() {
		this.stopped = true;
		this.removeCallbacks(this);
	}
	
	/**
	 * new text is measured on the next draw
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		measured = false;
	}

	/**
	 * overriden onDraw because we need to set up our text scroller when this view is drawn
	 */
	@Override
	protected void onDraw(Canvas c) {
		if (!measured) {
			getTextWidth();
			resetPosition();
			measured = true;
		} super.onDraw(c);
	}

	@Override
	public void run() {
		if (stopped) {
			return;
		}
		
		// textWidth stays 0 until the first draw, so a run that arrives before then stops
		// scrolling. Changing the text does not restart it.
		if (textWidth <= getWidth()) {
			// The text is too short to be scrolled.
			stopScrolling();
		} else {
			if (direction == ScrollDirection.RIGHT) {
				scrollPos += speed;
			} else {
				scrollPos -= speed;
			}
			
			scrollTo(scrollPos, 0);
			
			// Scrolling right ends when the offset reaches textWidth. For example, from startX 0
			// with a 500 px text at speed 1 and 25 ms per frame, one pass takes about 12.5 s.
			if ((direction == ScrollDirection.RIGHT && getScrollX() >= textWidth) ||
				(direction == ScrollDirection.LEFT  && getScrollX() <= -getWidth())) {
				// wait for 1 sec and then init and restart
				scrollPos = startX;
				resetPosition();
				
				if (isShown() && getParent() != null) {
					this.postDelayed(this, 1000);
				} else {
					stopScrolling();
				}
			}
			
			else if (isShown() && getParent() != null) {
				this.postDelayed(this, frameDelay);
			} else {
				stopScrolling();
			}
		}
	}
}
