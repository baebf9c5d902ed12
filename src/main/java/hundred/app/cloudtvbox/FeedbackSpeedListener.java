package hundred.app.cloudtvbox;

import android.content.DialogInterface;

/**
 * Choosing a network speed writes the feedback file and uploads it.
 */
class FeedbackSpeedListener implements DialogInterface.OnClickListener{

    final MainActivity activity;

    FeedbackSpeedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the chosen speed's index in the list and is passed on unchanged.
        activity.uploadFeedback(which);
    }
}
