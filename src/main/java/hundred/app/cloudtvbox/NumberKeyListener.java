/*
 * Routes digit keys pressed on the four slot layouts to handleDigitKey with the matching layout,
 * so each slot collects its own channel number.
 */
package hundred.app.cloudtvbox;

import android.view.KeyEvent;
import android.view.View;

import app.cloudtvbox.lvideo.R;

class NumberKeyListener implements View.OnKeyListener {
    final MultiChannelSelectActivity activity;

    NumberKeyListener(MultiChannelSelectActivity ca) {
        activity = ca;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only key-down events of 0 to 9 are consumed; key-up events and other keys, such as D-pad
        // navigation, return false and keep their default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 ||
                    keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 ||
                    keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 ||
                    keyCode == KeyEvent.KEYCODE_9){
                ret = true;
                // A digit on a view with some other id is still reported as handled but changes
                // nothing.
                switch(v.getId()){
                    case R.id.ll_main:
                        activity.handleDigitKey(activity.mainLayout, keyCode);
                        break;
                    case R.id.ll_child1:
                        activity.handleDigitKey(activity.child1Layout, keyCode);
                        break;
                    case R.id.ll_child2:
                        activity.handleDigitKey(activity.child2Layout, keyCode);
                        break;
                    case R.id.ll_child3:
                        activity.handleDigitKey(activity.child3Layout, keyCode);
                        break;
                }
            }
        }
        return ret;
    }
}
