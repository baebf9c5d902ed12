/*
 * Toggles a clicked channel's id in the activity's selection set, pushes that set to the adapter,
 * and raises the activity's resetPending and listLoaded flags.
 */
package hundred.app.cloudtvbox;

import android.view.View;
import android.widget.AdapterView;

import hundred.app.cloudtvbox.model.Channel;

class CustomerItemClickListener implements AdapterView.OnItemClickListener{

    final CustomerListActivity activity;

    CustomerItemClickListener(CustomerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    
        // toggle the clicked channel in the custom list
        if(activity.channelSet != null){
            Channel c = (Channel)parent.getItemAtPosition(position);
            if(activity.channelSet.contains(c.getId())){
                activity.channelSet.remove(c.getId());
            } else {
                activity.channelSet.add(c.getId());
            }
        }
        
        // This runs even when channelSet is null, so the adapter then receives null.
        activity.channelAdapter.setSelectedChannels(activity.channelSet);

        // Both flags are set on every click, including when no toggle happened.
        activity.resetPending = true;
        activity.listLoaded = true;
    }
    
}
