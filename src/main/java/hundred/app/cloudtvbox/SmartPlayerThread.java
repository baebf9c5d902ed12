/*
 * Sends each filled slot to the external media player on a background thread, since it pauses 500
 * ms between slots. The slot index doubles as the player window index, 0 to 3.
 */
package hundred.app.cloudtvbox;

import android.content.pm.PackageManager;
import android.widget.Toast;

import app.cloudtvbox.lvideo.R;

import com.smart.mediaplayer.client.MediaItem;
import com.smart.mediaplayer.client.MediaPlayerLauncher;

class SmartPlayerThread extends Thread{
    final MultiChannelSelectActivity activity;

    SmartPlayerThread(MultiChannelSelectActivity ca) {
        super();
        activity = ca;
    }

    @Override
    public void run() {
        try {

            for(int i=0; i<activity.selectedChannels.length; i++){
                if(activity.selectedChannels[i] != null){
                MediaItem item = new MediaItem();
                item.setName(activity.selectedChannels[i].getId() + " " + activity.selectedChannels[i].getName());
                item.setUrl("content://" + activity.context.getPackageName() + "/streamUrl?channelId=" + activity.selectedChannels[i].getId());
                item.setMediaType(1);
                switch(i){
                    case 0:
                        MediaPlayerLauncher.playMedia(activity.context, item, 0);
                        break;
                    case 1:
                        MediaPlayerLauncher.playMedia(activity.context, item, 1);
                        break;
                    case 2:
                        MediaPlayerLauncher.playMedia(activity.context, item, 2);
                        break;
                    case 3:
                        MediaPlayerLauncher.playMedia(activity.context, item, 3);
                        break;
                }
                }
                // The pause follows every slot, empty ones included, so the four slots take about
                // two seconds in all.
                sleep(500);
            }
        } catch (InterruptedException e) {
            // An interrupt during the pause ends the loop early, and later slots are not sent.
            e.printStackTrace();
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            // A toast needs a looper, so it is shown from the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.context, R.string.smartplayernoinstalled, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
