/*
 * Turns the multi-channel adapter's highlight on while the channel list holds focus and off when
 * it loses focus, redrawing the rows each time; other views are ignored.
 */
package hundred.app.cloudtvbox;

import android.view.View;

import app.cloudtvbox.lvideo.R;

class MultiChannelFocusListener implements View.OnFocusChangeListener{
    
    final MultiChannelSelectActivity activity;

    MultiChannelFocusListener(MultiChannelSelectActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.lv_channellist:
                activity.channelAdapter.setHighlightEnabled(hasFocus);
                activity.channelAdapter.notifyDataSetChanged();
                break;
        }
    }
    
}
