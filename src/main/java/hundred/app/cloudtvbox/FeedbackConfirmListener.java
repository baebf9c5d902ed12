package hundred.app.cloudtvbox;

import android.content.DialogInterface;

/**
 * Confirm button of the feedback questions: asks for the network speed next.
 */
class FeedbackConfirmListener implements DialogInterface.OnClickListener{

    final MainActivity activity;

    FeedbackConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first, so the speed dialog does not open over the questions dialog.
        dialog.dismiss();
        activity.showNetworkSpeeds();
    }
}
