/*
 * Touch handler for the video surface: a touch shows the overlay and reselects the current channel
 * and program.
 */
package hundred.app.cloudtvbox;

import android.view.MotionEvent;
import android.view.View;

import app.cloudtvbox.lvideo.R;

class MainTouchListener implements View.OnTouchListener{
    
    final MainActivity activity;

    MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            case R.id.sfv_displayer:
                activity.showOverlay();
                activity.selectCurrentChannel();
                activity.selectCurrentProgram();

                // Returning true consumes every touch on the surface, including moves and
                // releases, so each such event repeats these calls.
                return true;
        }

        return false;
    }
    
}
