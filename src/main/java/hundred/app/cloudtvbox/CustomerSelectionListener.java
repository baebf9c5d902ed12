/*
 * Forwards list selection positions to the customer-list channel adapter.
 */
package hundred.app.cloudtvbox;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the customer-list adapter's highlighted row in step with the channel list's selection.
 */
class CustomerSelectionListener implements AdapterView.OnItemSelectedListener{
    
    final CustomerListActivity activity;
    
    CustomerSelectionListener(CustomerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The call is skipped while the adapter is null, so selections reported before it exists
        // are dropped rather than stored.
        if(activity.channelAdapter != null){
            activity.channelAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Losing the selection leaves the adapter's last position unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

    }
    
}
