package hundred.app.cloudtvbox;

import android.content.DialogInterface;

/**
 * Keeps the feedback flags in step with the questions checked in the form.
 */
class FeedbackQuestionListener implements DialogInterface.OnMultiChoiceClickListener{

    final MainActivity activity;

    FeedbackQuestionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the question's index in the list, so flags needs an entry for every question
        // shown.
        activity.flags[which] = isChecked;
    }
}
