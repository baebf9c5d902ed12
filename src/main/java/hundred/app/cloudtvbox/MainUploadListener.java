/*
 * Upload callback for MainActivity's feedback: when an upload finishes it logs the result and
 * resets the activity's flags, and only on success does it delete the feedback file and show the
 * dialog.
 */
package hundred.app.cloudtvbox;

import hundred.app.cloudtvbox.callback.UploadListener;
import hundred.app.cloudtvbox.loader.LogUtil;

class MainUploadListener implements UploadListener{

    final MainActivity activity;

    MainUploadListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onUploadStarted() {

    }

    @Override
    public void onUploadFinished(boolean result) {
        LogUtil.debug("MainActivity", "isupload=" + result);
        activity.resetFlags();
        if(result){
            activity.deleteFeedbackFile();
            activity.showDialog();
        }
    }
    
}
