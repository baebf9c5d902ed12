/*
 * Long-pressing a channel in the main list opens the multi-channel screen for that channel;
 * returning true consumes the event, so no ordinary item click follows it.
 */
package hundred.app.cloudtvbox;

import android.view.View;
import android.widget.AdapterView;

import hundred.app.cloudtvbox.model.Channel;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    ItemLongClickListener(MainActivity ca) {
        activity = ca;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openMultiChannelActivity((Channel) parent.getItemAtPosition(position));
        return true;
    }
}
