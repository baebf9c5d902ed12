package hundred.app.cloudtvbox;

import hundred.app.cloudtvbox.startup.DetailCallback;

import java.util.List;
import java.util.Map;

/**
 * Bridges the detail-loading callback into the main screen.
 */
class MainLoadListener implements DetailCallback{
    
    final MainActivity activity;

    MainLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The ad starts loading as soon as the detail loading begins, and the loading status
        // shows the channel until its details arrive.
        activity.loadAd();
        activity.showLoading();
    }

    @Override
    public void onLoaded(boolean success, Map result, List eventList) {
        // The program list is shown whether the load worked or not; only playback depends on
        // success.
        activity.showPrograms(eventList);
        if(success){
            activity.playFromUrlMap(result);
        } else {
            activity.showNotEnough();
        }
    }
    
}
