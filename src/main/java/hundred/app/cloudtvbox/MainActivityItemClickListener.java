/*
 * Plays a clicked channel from the main list after checking access. The row flashes highlighted
 * for 100 ms. A missing token, or one whose scope lacks "stream", shows the not-enough notice.
 * Otherwise the channel becomes current and goes through password-checked playback.
 */
package hundred.app.cloudtvbox;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.util.GlobalApplication;

import krc.iptv.auth.AccessToken;
import krc.iptv.auth.AccountManagement;

class MainActivityItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainActivityItemClickListener(MainActivity ca) {
        activity = ca;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        activity.channelAdapter.setItemHighlight(position, true);
        // Created on the UI thread that delivers the click, so the posted runnable also runs
        // there.
        Handler handler = new Handler();
        handler.postDelayed(new ItemSelectRunnable(this,position), 100);

        AccountManagement am = AccountManagement.getInstance(activity.context);
        AccessToken token = am.getAccessToken();
        if(token == null || !token.getScope().contains("stream")){
          activity.showNotEnough();
        }else{
          activity.currentChannel = (Channel)parent.getItemAtPosition(position);
          activity.playWithPasswordCheck(activity.currentChannel);
          // While the application is not yet marked initialized, the current channel is also
          // selected in the list.
          if(!GlobalApplication.initialized){
              activity.selectCurrentChannel();
          }
        }

    }
}
