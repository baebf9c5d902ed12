/*
 * Reacts to focus changes on the customer-list screen. Focusing a category button switches the
 * activity's channel type to that button's localized label, focus on the channel list toggles
 * adapter highlighting, and the reduction button grows and shrinks with focus. Category buttons
 * act only when they gain focus, so moving focus away keeps the last chosen category.
 */
package hundred.app.cloudtvbox;

import android.view.View;
import android.view.ViewGroup;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.util.GlobalApplication;

class CustomerFocusListener implements View.OnFocusChangeListener {
    
    final CustomerListActivity activity;

    CustomerFocusListener(CustomerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ViewGroup.LayoutParams params;

        // Views with any other id are ignored.
        switch (v.getId()) {
            case R.id.btn_all:
                if (hasFocus) {
                    activity.setChannelType(activity.getString(R.string.all));
                }
                break;
            case R.id.btn_news:
                if (hasFocus) {
                    activity.setChannelType(activity.getString(R.string.news));
                }
                break;
            case R.id.btn_sports_leisure:
                if (hasFocus) {
                    activity.setChannelType(activity.getString(R.string.sports_leisure));
                }
                break;
            case R.id.btn_movie:
                if (hasFocus) {
                    activity.setChannelType(activity.getString(R.string.movie));
                }

                break;
            case R.id.btn_complex:
                if (hasFocus) {
                    activity.setChannelType(activity.getString(R.string.complex));
                }
                break;
            case R.id.btn_custom1:
                if (hasFocus) {
                    activity.setChannelType(activity.getString(R.string.custom1));
                }
                break;
            case R.id.btn_custom2:
                if (hasFocus) {
                    activity.setChannelType(activity.getString(R.string.custom2));
                }
                break;
            // Unlike the buttons, this branch runs on both gain and loss of focus, so highlighting
            // is on exactly while the list holds focus.
            case R.id.lv_channellist:
                activity.channelAdapter.setHighlightEnabled(hasFocus);
                break;
            case R.id.btn_reduction:
                params = v.getLayoutParams();
                if (hasFocus) {
                    // Size is a base in design pixels multiplied by the app's per-axis scale
                    // factors; for example, with scale X 1.5 the focused width is
                    // (int)(70*1.5)=105 and the unfocused width is (int)(60*1.5)=90.
                    params.width = (int) (70 * GlobalApplication.getScaleX());
                    params.height = (int) (70 * GlobalApplication.getScaleY());

                    v.setLayoutParams(params);
                    // The 1.05 scale animation over 300 ms comes on top of the layout enlargement,
                    // and the else branch returns both to their resting values.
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
