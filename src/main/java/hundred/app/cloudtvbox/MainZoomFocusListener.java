/*
 * Focus listener that zooms any view to 1.2 times its size over 300 ms when focused and back to
 * normal size when focus leaves.
 */
package hundred.app.cloudtvbox;

import android.view.View;

class MainZoomFocusListener implements View.OnFocusChangeListener{
    
    final MainActivity activity;

    MainZoomFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300);
        } else {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300);
        }
    }
    
}
