/*
 * Runnable that shows MainActivity's advert popup below the advert view, offset by 955 and 668
 * base pixels scaled by the app's factors.
 */
package hundred.app.cloudtvbox;

import hundred.app.cloudtvbox.util.GlobalApplication;

class MainPopupRunnable implements Runnable{

    final MainActivity activity;

    MainPopupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // At scale 1.0 the offset is exactly (955, 668).
        activity.advertPopup.showAsDropDown(activity.advertView, (int)(955 * GlobalApplication.getScaleX()), (int)(668 * GlobalApplication.getScaleY()));
    }
    
}
