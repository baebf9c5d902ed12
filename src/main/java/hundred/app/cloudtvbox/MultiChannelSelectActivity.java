/*
 * Lets the user fill four channel slots, one main and three children, by clicking list rows or
 * typing a channel number on a focused slot, then stores the choice and hands it to an external
 * player. The Channel array is the shared state. Listeners in this package write it, refreshViews
 * repaints the slot layouts and the list from it, and decorate marks listed channels with their
 * slot. Slots are read from preferences in onCreate, and the launching intent may override the
 * main one. On send, saveSelectedChannels, confirmSelection, checkAdultAndSend and
 * startSmartPlayer run in that order.
 */
package hundred.app.cloudtvbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.adapter.FavoriteChannelAdapter;
import hundred.app.cloudtvbox.adapter.FavoriteViewHolder;
import hundred.app.cloudtvbox.adapter.ItemDecorator;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.util.GlobalApplication;

public class MultiChannelSelectActivity extends Activity implements ItemDecorator{

	private ListView channelList;
    private Button clearButton, sendButton;
	/**
	 * Index 0 is the main slot and 1 to 3 are the children; null marks an empty slot, and the
	 * index also selects the preference key and the player window.
	 */
	final Channel[] selectedChannels = new Channel[4];
	
	FavoriteChannelAdapter channelAdapter;
	
	Context context;
	LinearLayout mainLayout, child1Layout, child2Layout, child3Layout;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Created with the activity on the UI thread, so message 0 runs refreshViews there;
	 * handleDigitKey uses it to delay and merge repaints.
	 */
	private Handler handler = new RefreshHandler(this);
	
	/**
	 * Reads the ids written by saveSelectedChannels, where -1 marks an empty slot, and resolves
	 * each one through EpgManager.
	 */
	private void loadSelectedChannels(){
		  for(int i=0; i<selectedChannels.length; i++){
			  switch(i){
			  case 0:
				  selectedChannels[i] = EpgManager.getInstance(context).getChannel(
						  GlobalApplication.getIntPref("tv.app.iptvbox.mainchannelid", -1));
				  break;
			  case 1:
				  selectedChannels[i] = EpgManager.getInstance(context).getChannel(
						  GlobalApplication.getIntPref("tv.app.iptvbox.child1channelid", -1));
				  break;
			  case 2:
				  selectedChannels[i] = EpgManager.getInstance(context).getChannel(
						  GlobalApplication.getIntPref("tv.app.iptvbox.child2channelid", -1));
				  break;
			  case 3:
				  selectedChannels[i] = EpgManager.getInstance(context).getChannel(
						  GlobalApplication.getIntPref("tv.app.iptvbox.child3channelid", -1));
				  break;
			  }
		  }
	}
	
	/**
	 * Marks a listed channel with its slot: a channel in slot 0 sets the select view's image level
	 * to 1 and one in slot 3 sets it to 4.
	 */
	@Override
	public void decorate(BaseAdapter adapter, int position,
			FavoriteViewHolder holder) {
		Channel channel = (Channel)adapter.getItem(position);
		for(int i=0; i < selectedChannels.length; i++){
			if(selectedChannels[i] != null && channel.getId() == selectedChannels[i].getId()){
				holder.getSelectView().setImageLevel(i+1);
			}
		}
		
	}

	/**
	 * Tells the adapter whether decorate should run for this row: true only when the row's channel
	 * id is in some slot.
	 */
	@Override
	public boolean shouldDecorate(BaseAdapter adapter, int position) {
		Channel channel = (Channel)adapter.getItem(position);
		for(int i=0; i < selectedChannels.length; i++){
			if(selectedChannels[i] != null && channel.getId() == selectedChannels[i].getId()){
				return true;
			}
		}
		return false;
	}

    /**
     * One listener serves all four slot layouts and passes the pressed layout on to
     * handleDigitKey.
     */
    private View.OnKeyListener keyListener = new NumberKeyListener(this);

	// Appends the typed digit to the slot's channel number; from three digits on, the channel is looked up and assigned.
	void handleDigitKey(LinearLayout layout, int keyCode){
		// Typed digits are kept in the layout's tag between key presses; refreshViews resets every
		// tag to null, which ends the entry.
		String channelNumStr = layout.getTag() != null ? (String)layout.getTag() : "";
		
		switch(keyCode){
		case KeyEvent.KEYCODE_0:
			channelNumStr += "0";
			break;
		case KeyEvent.KEYCODE_1:
			channelNumStr += "1";
			break;
		case KeyEvent.KEYCODE_2:
			channelNumStr += "2";
			break;
		case KeyEvent.KEYCODE_3:
			channelNumStr += "3";
			break;
		case KeyEvent.KEYCODE_4:
			channelNumStr += "4";
			break;
		case KeyEvent.KEYCODE_5:
			channelNumStr += "5";
			break;
		case KeyEvent.KEYCODE_6:
			channelNumStr += "6";
			break;
		case KeyEvent.KEYCODE_7:
			channelNumStr += "7";
			break;
		case KeyEvent.KEYCODE_8:
			channelNumStr += "8";
			break;
		case KeyEvent.KEYCODE_9:
			channelNumStr += "9";
			break;
		}
		layout.setTag(channelNumStr);
		
		// The slot shows the raw digits in place of its channel card until the next refresh.
		layout.removeAllViews();
		TextView tv = new TextView(context);
		tv.setTextColor(tv.getResources().getColor(R.color.white));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
		tv.setText(channelNumStr);
		layout.addView(tv);
		// Typing switches the slot to its has-channel background even before any channel is found.
		switch(layout.getId()){
		case R.id.ll_main:
			mainLayout.setBackgroundResource(R.drawable.view_main_haschannel_selector);
			break;
		case R.id.ll_child1:
			child1Layout.setBackgroundResource(R.drawable.view_child1_haschannel_selector);
			break;
		case R.id.ll_child2:
			child2Layout.setBackgroundResource(R.drawable.view_child2_haschannel_selector);
			break;
		case R.id.ll_child3:
			child3Layout.setBackgroundResource(R.drawable.view_child3_haschannel_selector);
			break;
		}
		// Example: typing 1, 2, 5 looks up channel 125, while typing only 1, 2 and pausing lets
		// the 1500 ms refresh restore the slot's current channel.
		if(channelNumStr.length() >= 3){
			int channelId = Integer.parseInt(channelNumStr);
			Channel selectedChannel = EpgManager.getInstance(context).getChannel(channelId);
			// When no channel has that number, no new refresh is posted here, so only a refresh
			// already pending clears the digits.
			if(selectedChannel != null){
				if(!isChannelSelected(selectedChannel)){
					switch(layout.getId()){
					case R.id.ll_main:
						selectedChannels[0] = selectedChannel;
						break;
					case R.id.ll_child1:
						selectedChannels[1] = selectedChannel;
						break;
					case R.id.ll_child2:
						selectedChannels[2] = selectedChannel;
						break;
					case R.id.ll_child3:
						selectedChannels[3] = selectedChannel;
						break;
					}
					// A newly assigned channel appears after 500 ms; removing the pending message
					// first keeps only the latest refresh.
					handler.removeMessages(0);
				    handler.sendMessageDelayed(handler.obtainMessage(0), 500);
				}else{
					// isChannelSelected has already shown the toast.
			    	handler.removeMessages(0);
				    // A duplicate resets the slot at once, discarding the typed digits.
				    handler.sendMessageDelayed(handler.obtainMessage(0), 0);
				}
			}
			
		}else{
			// With fewer than three digits the slot waits 1500 ms for the next key, and each key
			// restarts that wait.
			handler.removeMessages(0);
		    handler.sendMessageDelayed(handler.obtainMessage(0), 1500);
		}
	}
	
	/**
	 * Replaces the slot content with a card holding the channel number and name, sized differently
	 * for the main slot and the child slots.
	 */
	private void showSelectedChannel(LinearLayout layout, Channel channel, boolean isMain){
		layout.removeAllViews();
		View selectedChannel = LayoutInflater.from(context).inflate(R.layout.view_selectedchannel, null);
		TextView channelNum = selectedChannel.findViewById(R.id.tv_channelnum);
		TextView channelName = selectedChannel.findViewById(R.id.tv_channelname);
		GlobalApplication.scaleSize(channelNum, 80, 80);
		channelNum.setText(String.valueOf(channel.getId()));
		channelName.setText(channel.getName());
		if(isMain){
			// Main slot: the name gets its measured text width capped at 450, so 600 becomes 450
			// and 300 stays 300; child slots use a scaled width of 150.
			int width = (int)channelName.getPaint().measureText(channelName.getText().toString());
			if(width > 450){
				channelName.getLayoutParams().width = 450;
			}else{
				channelName.getLayoutParams().width = width;
			}
		}else{
			GlobalApplication.scaleWidth(channelName, 150);
		}
		layout.addView(selectedChannel);
	}
	
	/**
	 * On a match it also logs and shows the already-selected toast, so callers need no toast of
	 * their own.
	 */
	private boolean isChannelSelected(Channel channel){
		boolean isSelected = false;
		  for(int i=0; i<selectedChannels.length; i++){
			  if(selectedChannels[i] != null && selectedChannels[i].getId() == channel.getId()){
				  LogUtil.info("MultiChannelSelectActivity", "頻道已選擇");
				  Toast.makeText(context, R.string.channelhasselect, Toast.LENGTH_SHORT).show();
				  isSelected = true;
				  break;
			  }
		  }
		  return isSelected;
	}
	
    private View.OnClickListener clickListener = new ButtonClickListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ChannelToggleListener(this);
    
    private AdapterView.OnItemSelectedListener itemSelectedListener = new MultiChannelSelectionListener(this);

    private View.OnFocusChangeListener focusChangeListener = new MultiChannelFocusListener(this);

    /**
     * Repaints all four slots from selectedChannels and clears their typed-digit tags; send is
     * enabled only while the main slot holds a channel.
     */
    final void refreshViews(){
    	for(int i=0; i<selectedChannels.length; i++){
    		switch(i){
    		case 0:
    			mainLayout.setTag(null);
    			if(selectedChannels[i] != null){
    				mainLayout.setBackgroundResource(R.drawable.view_main_haschannel_selector);
    				showSelectedChannel(mainLayout, selectedChannels[i], true);
    				sendButton.setEnabled(true);
    			}else{
    				mainLayout.removeAllViews();
    				mainLayout.setBackgroundResource(R.drawable.view_mainview_nochannel_selector);
    				sendButton.setEnabled(false);
    			}
    			break;
    		case 1:
    			child1Layout.setTag(null);
    			if(selectedChannels[i] != null){
    				child1Layout.setBackgroundResource(R.drawable.view_child1_haschannel_selector);
        		    showSelectedChannel(child1Layout, selectedChannels[i], false);
    			}else{
    				child1Layout.removeAllViews();
    				child1Layout.setBackgroundResource(R.drawable.view_child1_nochannel_selector);
    			}
    			break;
    		case 2:
    			child2Layout.setTag(null);
    			if(selectedChannels[i] != null){
    				child2Layout.setBackgroundResource(R.drawable.view_child2_haschannel_selector);
    				showSelectedChannel(child2Layout, selectedChannels[i], false);
    			}else{
    				child2Layout.removeAllViews();
    				child2Layout.setBackgroundResource(R.drawable.view_child2_nochannel_selector);
    			}
    			break;
    		case 3:
    			child3Layout.setTag(null);
    			if(selectedChannels[i] != null){
    				child3Layout.setBackgroundResource(R.drawable.view_child3_haschannel_selector);
		    		showSelectedChannel(child3Layout, selectedChannels[i], false);
    			}else{
    				child3Layout.removeAllViews();
    				child3Layout.setBackgroundResource(R.drawable.view_child3_nochannel_selector);
    			}
    			break;
    		}
    	}
    	// Notifying the adapter reruns shouldDecorate and decorate, so the list markers follow the
    	// slots; the null check covers calls before initViews sets the adapter.
    	if(channelAdapter != null){
    		channelAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Writes each slot's channel id, or -1 for an empty slot, under the same keys that
     * loadSelectedChannels reads.
     */
    final void saveSelectedChannels(){
    	for(int i=0; i<selectedChannels.length; i++){
	    	switch(i){
	    	case 0:
	    		GlobalApplication.putIntPref("tv.app.iptvbox.mainchannelid", (selectedChannels[i] != null ? selectedChannels[i].getId() : -1));
	    		break;
	    	case 1:
	    		GlobalApplication.putIntPref("tv.app.iptvbox.child1channelid", (selectedChannels[i] != null ? selectedChannels[i].getId() : -1));
	    		break;
	    	case 2:
	    		GlobalApplication.putIntPref("tv.app.iptvbox.child2channelid", (selectedChannels[i] != null ? selectedChannels[i].getId() : -1));
	    		break;
	    	case 3:
	    		GlobalApplication.putIntPref("tv.app.iptvbox.child3channelid", (selectedChannels[i] != null ? selectedChannels[i].getId() : -1));
	    		break;
	    	}
	    }
    }
    
    /**
     * Counts filled slots. Three or more (num > 2) first show a confirmation dialog whose buttons
     * go to the confirm and dismiss listeners, and zero to two go straight to checkAdultAndSend.
     * Example: slots [A, B, C, null] give num 3 and the dialog.
     */
    final void confirmSelection(){
    	boolean moreThenThree = false;
    	int num = 0;
    	for(int i=0; i<selectedChannels.length; i++){
    		if(selectedChannels[i] !=null)
    			num++;
    	}
    	if(num > 2){
    		moreThenThree = true;
    	}
    	if(moreThenThree){
    		AlertDialog.Builder b = new AlertDialog.Builder(context);
    		b.setTitle(R.string.notification);
    		b.setMessage(R.string.ismorethentwo);
    		b.setPositiveButton(R.string.confirm, new MultiChannelConfirmListener(this));
    		b.setNegativeButton(R.string.cancel, new MultiChannelDismissListener(this));
    		b.show();
    	}else{
    		checkAdultAndSend();
    		
    	}
    }
    
    /**
     * If any slot holds a channel whose property type is 16, playback waits for a password dialog
     * unless the stored adultCheckPass preference already matches the value compared here; the
     * dialog's confirm listener receives the EditText to read the input.
     */
    final void checkAdultAndSend(){
    	boolean selectedAdultChannel = false;
    	
        for(int i=0; i<selectedChannels.length; i++){
        	if(selectedChannels[i] != null && selectedChannels[i].getProperty().getType() == 16){
        		selectedAdultChannel = true;
        		break;
        	}
        }
        
        if(selectedAdultChannel){
        	if(!GlobalApplication.getStringPref("adultCheckPass", "0").
        			equalsIgnoreCase("1234")){
        		EditText passwordEdit = new EditText(context);
        		
        		AlertDialog.Builder b = new AlertDialog.Builder(context);
        		b.setTitle(R.string.enterpassword);
        		b.setView(passwordEdit);
        		b.setPositiveButton(R.string.confirm, new MultiChannelPasswordListener(this, passwordEdit));
        		b.setNegativeButton(R.string.cancel, new DismissClickListener(this));
        		b.show();
        	}else{
        		startSmartPlayer();
        	}
        }else{
        	// With no such channel the stored pass is reset to "0", so a later selection
        	// containing a type-16 channel asks for the password again.
        	GlobalApplication.putStringPref("adultCheckPass", 
        			"0");
        	startSmartPlayer();
        }

    }
    
    /**
     * Playback runs on its own thread because SmartPlayerThread sleeps between slots, which would
     * block the UI thread here.
     */
    final void startSmartPlayer(){
    	Thread t = new SmartPlayerThread(this);
    	t.start();
    }
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before the loaders pass it to EpgManager, and slots must load before
		// initViews, whose final refreshViews paints them.
		context = this;
		loadSelectedChannels();
        // Runs after the preference load, so a channelId extra overrides the saved main slot.
        loadChannelFromIntent();
        // Registered before the adapter exists; the receiver checks for null.
        registerRefreshReceiver();
		setContentView(R.layout.activity_multichannel);
		initViews();
	}
	
	private void registerRefreshReceiver(){
		refreshReceiver = new ChannelListRefreshReceiver(this);
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("tv.app.jt.cloudtvbox.refreshchannellist");
    	registerReceiver(refreshReceiver, filter);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(refreshReceiver != null){
			unregisterReceiver(refreshReceiver);
		}
	}
    
	/**
	 * A missing extra or a value of -1 leaves slot 0 as loaded from preferences.
	 */
	private void loadChannelFromIntent(){
		Bundle b = getIntent().getExtras();
		if(b != null){
			int channelId = b.getInt("channelId", -1);
			if(channelId != -1){
				selectedChannels[0] = EpgManager.getInstance(context).getChannel(channelId);
			}
		}
	}
	
	private void initViews(){
		channelList = findViewById(R.id.lv_channellist);
		TextView title = findViewById(R.id.tv_title);
		TextView message = findViewById(R.id.tv_message);
		RelativeLayout assignLayout = findViewById(R.id.rl_assign);
		mainLayout = findViewById(R.id.ll_main);
		child1Layout = findViewById(R.id.ll_child1);
		child2Layout = findViewById(R.id.ll_child2);
		child3Layout = findViewById(R.id.ll_child3);
		RelativeLayout operateButtonsLayout = findViewById(R.id.rl_send);
		sendButton = findViewById(R.id.btn_send);
		clearButton = findViewById(R.id.btn_clear);
		
		GlobalApplication.scaleWidth(channelList, 300);
		GlobalApplication.scaleHeight(title, 90);
		GlobalApplication.scalePadding(title, 60, 0, 0, 5);
		GlobalApplication.scaleHeight(message, 90);
		GlobalApplication.scalePadding(message, 60, 0, 0, 0);
		GlobalApplication.scaleSize(mainLayout, 515, 432);
		GlobalApplication.scaleSize(child1Layout, 250, 144);
		GlobalApplication.scaleSize(child2Layout, 250, 144);
		GlobalApplication.scaleSize(child3Layout, 250, 144);
		GlobalApplication.scaleWidth(operateButtonsLayout, 118);
		GlobalApplication.scaleSize(clearButton, 118, 110);
		GlobalApplication.scaleMargins(clearButton, 0, 500, 0, 0);
		GlobalApplication.scaleSize(sendButton, 118, 110);
		GlobalApplication.scaleMargins(sendButton, 0, 380, 0, 0);
		GlobalApplication.scaleMargins(assignLayout, 80, 20, 0, 0);
		
		// The same key listener is set on all four slots and tells them apart by view id.
		mainLayout.setOnKeyListener(keyListener);
		child1Layout.setOnKeyListener(keyListener);
		child2Layout.setOnKeyListener(keyListener);
		child3Layout.setOnKeyListener(keyListener);
		sendButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		
		// The activity is passed as the ItemDecorator, so the adapter calls back into
		// shouldDecorate and decorate for its rows.
		channelAdapter = new FavoriteChannelAdapter(context, false, -1, this);
		channelList.setAdapter(channelAdapter);
		channelList.setOnItemClickListener(itemClickListener);
		channelList.setOnItemSelectedListener(itemSelectedListener);
		channelList.setOnFocusChangeListener(focusChangeListener);
		
		// Paints the slots loaded in onCreate and sets the send button's initial state.
		refreshViews();
	}
}
