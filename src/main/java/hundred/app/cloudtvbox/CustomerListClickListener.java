/*
 * Handles the customer-list buttons. Every category button and the exit button close the screen
 * with RESULT_OK only if at least one favorite exists, otherwise a toast asks for one. The
 * reduction button opens the reset dialog.
 */
package hundred.app.cloudtvbox;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import app.cloudtvbox.lvideo.R;

class CustomerListClickListener implements View.OnClickListener {
  CustomerListClickListener(CustomerListActivity ca)
  {
      activity = ca;
  }
    
    final CustomerListActivity activity;
    
    public void onClick(View v)
    {
      switch(v.getId()){
      case R.id.btn_all:
      case R.id.btn_movie:
      case R.id.btn_news:
      case R.id.btn_sports_leisure:
      case R.id.btn_complex:
      case R.id.btn_custom1:
      case R.id.btn_custom2:
      case R.id.btn_exit:
    	// With zero favorites the activity stays open, so none of these buttons closes it while no
    	// favorite is chosen.
    	if(activity.channelStore.countFavorites()==0){  
    		Toast toast = Toast.makeText(activity.context, activity.getString(R.string.mustcustomchannel)+"!!", Toast.LENGTH_LONG); 
			toast.show();
    	}else{
	    	activity.setResult(Activity.RESULT_OK);
	        activity.finish();
    	}
        break;
      case R.id.btn_reduction:
    	  activity.showResetDialog();
      	break;
      }
    }
}
