/*
 * Key listener that shows MainActivity's overlay on any key event from the channel or program
 * list.
 */
package hundred.app.cloudtvbox;

import android.view.KeyEvent;
import android.view.View;

import app.cloudtvbox.lvideo.R;

class MainKeyListener implements View.OnKeyListener{

    final MainActivity activity;

    MainKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        switch (v.getId()){
            case R.id.lv_channellist:
            case R.id.lv_programlist:
                activity.showOverlay();
                break;
        }

        // The key is never consumed, so list navigation still runs normally.
        return false;
    }
    
}
