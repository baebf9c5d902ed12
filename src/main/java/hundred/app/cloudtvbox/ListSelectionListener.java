/*
 * Forwards selection changes of the main screen's channel and program lists to their adapters,
 * picking the adapter by the id of the list that fired.
 */
package hundred.app.cloudtvbox;

import android.view.View;
import android.widget.AdapterView;

import app.cloudtvbox.lvideo.R;

class ListSelectionListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    ListSelectionListener(MainActivity ca) {
        activity = ca;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(parent.getId()){
            case R.id.lv_channellist:
                // A null adapter skips the update instead of failing.
                if(activity.channelAdapter != null){
                    activity.channelAdapter.setSelectedPosition(position);
                }
                break;
            case R.id.lv_programlist:
                if(activity.programAdapter != null){
                    activity.programAdapter.setSelectedPosition(position);
                }
                break;
        }

    }

    /**
     * Losing the selection leaves each adapter's last selected position as it was.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
