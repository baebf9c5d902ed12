/*
 * Button handler for the initialization-failure dialog: it dismisses the dialog and finishes the
 * InitActivity reached through the owning InitResultListener.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class InitFailListener implements DialogInterface.OnClickListener{
    
    final InitResultListener initListener;

    InitFailListener(InitResultListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        initListener.activity.finish();
    }
    
}
