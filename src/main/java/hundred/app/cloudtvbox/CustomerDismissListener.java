/*
 * Dialog button handler for the customer-list screen that only dismisses the dialog; the stored
 * activity reference is not read here.
 */
package hundred.app.cloudtvbox;

import android.content.DialogInterface;

class CustomerDismissListener implements DialogInterface.OnClickListener{

    final CustomerListActivity activity;

    CustomerDismissListener(CustomerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
}
