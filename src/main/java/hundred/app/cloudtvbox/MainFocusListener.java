/*
 * Updates MainActivity's visuals as focus moves. The channel list and program list toggle their
 * adapters' selection or highlight state and redraw, and the advance button enlarges while
 * focused.
 */
package hundred.app.cloudtvbox;

import android.view.View;
import android.view.ViewGroup;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.util.GlobalApplication;

class MainFocusListener implements View.OnFocusChangeListener{

    final MainActivity activity;

    MainFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ViewGroup.LayoutParams params;

        switch (v.getId()) {
            case R.id.lv_channellist:
                activity.channelAdapter.setSelectionEnabled(hasFocus);
                // notifyDataSetChanged makes the visible rows redraw with the new state; without
                // it they would keep their old look until the next refresh.
                activity.channelAdapter.notifyDataSetChanged();
                break;
            case R.id.lv_programlist:
                activity.programAdapter.setHighlightEnabled(hasFocus);
                activity.programAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_advance:
                params = v.getLayoutParams();
                if (hasFocus) {
                    // The base sizes 70 and 60 are multiplied by the app's scale factors; at scale
                    // 1.0 the button goes from 60x60 to 70x70 when focused, plus a 1.05 scale
                    // animation over 300 ms.
                    params.width = (int) (70 * GlobalApplication.getScaleX());
                    params.height = (int) (70 * GlobalApplication.getScaleY());

                    v.setLayoutParams(params);
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(300);
                } else {
                    params.width = (int) (60 * GlobalApplication.getScaleX());
                    params.height = (int) (60 * GlobalApplication.getScaleY());

                    v.setLayoutParams(params);
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300);
                }
                break;
        }
    }
    
}
