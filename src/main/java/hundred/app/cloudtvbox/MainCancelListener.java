package hundred.app.cloudtvbox;

import android.view.View;

/**
 * Closes the thank-you dialog before its automatic timeout closes it.
 */
class MainCancelListener implements View.OnClickListener{

    final MainActivity activity;

    MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The pending dialog timeout is removed first so it never acts on a dismissed dialog.
        activity.handler.removeMessages(MainActivity.MSG_DIALOG_HIDE);
        activity.thankDialog.dismiss();
        activity.thankDialog = null;
    }
    
}
