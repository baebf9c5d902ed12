/*
 * Computes screen scale factors before inflating its layout, then sets two check flags in
 * preferences to "0". If a network is connected, it runs ChannelSyncTask on TaskExecutor, handing
 * it the progress bar, the loading text and an InitResultListener callback. Otherwise it shows a
 * one-button dialog handled by InitDismissListener.
 */
package hundred.app.cloudtvbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.loader.TaskExecutor;
import hundred.app.cloudtvbox.startup.ChannelSyncTask;
import hundred.app.cloudtvbox.startup.InitCallback;
import hundred.app.cloudtvbox.util.GlobalApplication;

public class InitActivity extends Activity {
	
	Context context;
	private TextView loadingText;
	private ProgressBar progressBar;
	
	private InitCallback progressCallback = new InitResultListener(this);
	
	private void resetCheckFlags(){
		
		GlobalApplication.putStringPref("adultCheckPass", "0");
		GlobalApplication.putStringPref("channelCheckPass", "0");
	}
	
	/**
	 * Compares the display with a 1280x720 design: at 1920x1080 with isEnabled() false, both
	 * factors are 1.5. When it is enabled, the factors are inverted against 1280x672, giving about
	 * 0.667 and 0.622.
	 */
	private void configureScreenScale(){
		
		Display display = getWindowManager().getDefaultDisplay();
		
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		GlobalApplication.setScreenSize(width, height);
		
		//initialize the scaling factors
		if(!GlobalApplication.isEnabled())
			GlobalApplication.setScale(GlobalApplication.getScreenWidth()/1280.0F, GlobalApplication.getScreenHeight()/720.0F);
		else
			GlobalApplication.setScale(1280.0F/GlobalApplication.getScreenWidth(), 672.0F/GlobalApplication.getScreenHeight());
	}
	
	private boolean isNetworkAvailable(){

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no network is active, so the null check comes
	    // first.
	    if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) 
			return true;
	    else
			return false;
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// Runs before setContentView and the scaleSize call below, which rely on the factors set
		// here.
		configureScreenScale();
		
		setContentView(R.layout.activity_init);
		progressBar = this.findViewById(R.id.pb_init);
		loadingText = this.findViewById(R.id.tv_loading);
		
		GlobalApplication.scaleSize(progressBar, 360, 4);
		
		resetCheckFlags();
		
		if(isNetworkAvailable()){
			TaskExecutor.execute(ChannelSyncTask.start(context, progressBar, loadingText, progressCallback));
		}else{

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage(R.string.connecttonetworkfirst);
			dialog.setNeutralButton(R.string.confirm, new InitDismissListener(this));
			dialog.show();
		}
		
	}

}
