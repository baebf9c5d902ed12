/*
 * Drives the overlay auto-hide timer from list scrolling: while the user drags or flings, any
 * pending hide message is removed, and when scrolling stops a new hide is scheduled.
 */
package hundred.app.cloudtvbox;

import android.widget.AbsListView;

class MainScrollListener implements AbsListView.OnScrollListener{

    final MainActivity activity;

    MainScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Per-frame scroll positions are not needed for the timer.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                activity.handler.removeMessages(MainActivity.MSG_OVERLAY_HIDE);
                break;
            // With the 5000 ms delay the overlay hides five seconds after the last scroll ends,
            // unless another drag or fling removes the message first.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // hide the overlay again once scrolling has stopped for a while
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(MainActivity.MSG_OVERLAY_HIDE), 5000L);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                activity.handler.removeMessages(MainActivity.MSG_OVERLAY_HIDE);
                break;
        }
    }
    
}
