/*
 * Click handler for MainActivity's three menu buttons. The advance button opens the advance menu,
 * while the customer-list and multi-channel buttons first hide the advance layout if it is showing
 * and then open their screens.
 */
package hundred.app.cloudtvbox;

import android.util.Log;
import android.view.View;

import app.cloudtvbox.lvideo.R;

class MainClickListener implements View.OnClickListener{
    
    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d("MainActivity", "onClick()");
        switch (v.getId()) {
            case R.id.btn_advance:
                activity.showAdvanceMenu();
                break;
            case R.id.btn_customerlist:
                if (activity.advanceLayout.isShown()) {
                    activity.advanceLayout.setVisibility(View.GONE);
                }
                // The activity's needsReload flag is set before the customer list opens; only this
                // button sets it here.
                activity.needsReload = true;
                activity.openCustomerList();
                break;
            case R.id.btn_multichannel:
                if (activity.advanceLayout.isShown()) {
                    activity.advanceLayout.setVisibility(View.GONE);
                }
                activity.openMultiChannelActivity(null);
                break;
        }
    }
}
