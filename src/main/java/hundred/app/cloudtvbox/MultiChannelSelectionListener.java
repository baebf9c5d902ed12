package hundred.app.cloudtvbox;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the channel list's current position to the multi-channel adapter so the highlighted row
 * follows the selection.
 */
class MultiChannelSelectionListener implements AdapterView.OnItemSelectedListener{
    
    final MultiChannelSelectActivity activity;
    
    /**
     * The activity is kept so that channelAdapter is read when each event fires, after it may have
     * been created.
     */
    MultiChannelSelectionListener(MultiChannelSelectActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The adapter may not exist yet when the first selection event fires, so the event is
        // dropped in that case.
        if(activity.channelAdapter != null){
            activity.channelAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Left empty, so the adapter keeps highlighting the last selected row.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

    }
    
}
