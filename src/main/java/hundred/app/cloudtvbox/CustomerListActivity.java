/*
 * Lets the user pick a channel category from a column of buttons and edit that category's channels
 * in a list. onCreate restores the last category from the "Channel_Type" preference and opens a
 * FavoriteChannelHelper store named after it. initViews then wires the buttons, the list and the
 * adapter to listener objects that each hold this activity. Switching category goes through
 * setChannelType, which keeps the label, adapter, saved preference, store and cached id set in
 * step. The back key only leaves, with RESULT_OK, once the current store has at least one
 * favourite.
 */
package hundred.app.cloudtvbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.adapter.ChannelAdapter;
import hundred.app.cloudtvbox.adapter.ChannelListener;
import hundred.app.cloudtvbox.database.FavoriteChannelHelper;
import hundred.app.cloudtvbox.util.GlobalApplication;

import java.util.Set;

public class CustomerListActivity extends Activity implements ChannelListener {
	
	/**
	 * Package-private, like channelStore, channelSet and channelAdapter, so the listener classes
	 * in this package that receive this activity can reach them.
	 */
	Context context;
	
	private String channelType;
	private int usingListId;
	
	FavoriteChannelHelper channelStore;
	Set channelSet;
	
	boolean resetPending = false;
	boolean listLoaded = false;
	
	private TextView typeSelectText;
	private ScrollView tabScroll;
	private Button allButton;
	private Button complexButton;
	private Button movieButton;
	private Button newsButton;
	private Button sportsLeisureButton;
	private Button custom1Button;
	private Button custom2Button;
	private TextView customTextView;
	private Button reductionButton;
	private ListView channelListView;
	private Button exitButton;
	
	/**
	 * Built when the activity is constructed; initViews attaches each one to several views, so one
	 * shared instance serves all of them.
	 */
	private View.OnClickListener clickListener = new CustomerListClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new CustomerItemClickListener(this);
	private AdapterView.OnItemSelectedListener itemSelectedListener = new CustomerSelectionListener(this);
	private View.OnFocusChangeListener focusListener = new CustomerFocusListener(this);
	
	ChannelAdapter channelAdapter;
	
	/**
	 * Needs channelType set first, because the label, the initial focus and the adapter's category
	 * all read it, and must run after setContentView so findViewById can resolve the views.
	 */
	private void initViews(){
		
		typeSelectText = findViewById(R.id.txt_typeselect);
		tabScroll = findViewById(R.id.sv_tabs);
		allButton = findViewById(R.id.btn_all);
		complexButton = findViewById(R.id.btn_complex);
		movieButton = findViewById(R.id.btn_movie);
		newsButton = findViewById(R.id.btn_news);
		sportsLeisureButton = findViewById(R.id.btn_sports_leisure);
		custom1Button = findViewById(R.id.btn_custom1);
		custom2Button = findViewById(R.id.btn_custom2);
		customTextView = findViewById(R.id.txt_custom);
		reductionButton = findViewById(R.id.btn_reduction);
		exitButton = findViewById(R.id.btn_exit);
		channelListView = findViewById(R.id.lv_channellist);
		TextView tv_title=this.findViewById(R.id.tv_title);
		TextView tv_message=this.findViewById(R.id.tv_message);
		RelativeLayout rl_exit=this.findViewById(R.id.rl_exit);
		
		//show the current channel type in the custom channel label
		customTextView.setText(this.getString(R.string.customchannel)+"("+channelType+")");
		
		//scaling layout of main window
		GlobalApplication.scaleSize(typeSelectText, 153, 80);
		GlobalApplication.scaleWidth(tabScroll, 160);
		GlobalApplication.scaleSize(allButton, 160, 160);
		GlobalApplication.scaleSize(complexButton, 160, 160);
		GlobalApplication.scaleSize(movieButton, 160, 160);
		GlobalApplication.scaleSize(newsButton, 160, 160);
		GlobalApplication.scaleSize(sportsLeisureButton, 160, 160);
		GlobalApplication.scaleSize(custom1Button, 160, 160);
		GlobalApplication.scaleSize(custom2Button, 160, 160);
		GlobalApplication.scaleSize(customTextView, 240, 80);
		GlobalApplication.scaleSize(reductionButton, 60, 60);
		GlobalApplication.scaleWidth(channelListView, 300);
		GlobalApplication.scaleHeight(tv_title, 90);
		GlobalApplication.scalePadding(tv_title, 60, 0, 0, 5);
		GlobalApplication.scaleHeight(tv_message, 150);
		GlobalApplication.scalePadding(tv_message, 60, 0, 0, 0);
		GlobalApplication.scaleWidth(rl_exit, 118);
		GlobalApplication.scaleSize(exitButton, 118, 110);
		
		// The category buttons form a focus ring. Down walks all, complex, movie, news,
		// sports/leisure, custom1 and custom2, then wraps back to all; up walks the reverse; right
		// from any button jumps to the channel list.
		allButton.setNextFocusDownId(R.id.btn_complex);
		allButton.setNextFocusRightId(R.id.lv_channellist);
		allButton.setNextFocusUpId(R.id.btn_custom2);
		
		complexButton.setNextFocusDownId(R.id.btn_movie);
		complexButton.setNextFocusRightId(R.id.lv_channellist);
		complexButton.setNextFocusUpId(R.id.btn_all);
		
		movieButton.setNextFocusDownId(R.id.btn_news);
		movieButton.setNextFocusRightId(R.id.lv_channellist);
		movieButton.setNextFocusUpId(R.id.btn_complex);
		
		newsButton.setNextFocusDownId(R.id.btn_sports_leisure);
		newsButton.setNextFocusRightId(R.id.lv_channellist);
		newsButton.setNextFocusUpId(R.id.btn_movie);
		
		sportsLeisureButton.setNextFocusDownId(R.id.btn_custom1);
		sportsLeisureButton.setNextFocusRightId(R.id.lv_channellist);
		sportsLeisureButton.setNextFocusUpId(R.id.btn_news);
		
		custom1Button.setNextFocusDownId(R.id.btn_custom2);
		custom1Button.setNextFocusRightId(R.id.lv_channellist);
		custom1Button.setNextFocusUpId(R.id.btn_sports_leisure);
		
		custom2Button.setNextFocusDownId(R.id.btn_all);
		custom2Button.setNextFocusRightId(R.id.lv_channellist);
		custom2Button.setNextFocusUpId(R.id.btn_custom1);
		
		// Focuses the button matching the restored category; if channelType matches none of the
		// seven labels, no button is focused here.
		if(channelType.equals(getString(R.string.all))){
			
			allButton.requestFocus();
		}else if(channelType.equals(getString(R.string.complex))){
			
			complexButton.requestFocus();
		}else if(channelType.equals(getString(R.string.movie))){
			
			movieButton.requestFocus();
		}else if(channelType.equals(getString(R.string.news))){
			
			newsButton.requestFocus();
		}else if(channelType.equals(getString(R.string.sports_leisure))){
			
			sportsLeisureButton.requestFocus();
		}else if(channelType.equals(getString(R.string.custom1))){
			
			custom1Button.requestFocus();
		}else if(channelType.equals(getString(R.string.custom2))){
			
			custom2Button.requestFocus();
		}
		
		// Attached only after the requestFocus above, so that initial focus change never reaches
		// focusListener.
		allButton.setOnFocusChangeListener(focusListener);
		complexButton.setOnFocusChangeListener(focusListener);
		movieButton.setOnFocusChangeListener(focusListener);
		newsButton.setOnFocusChangeListener(focusListener);
		sportsLeisureButton.setOnFocusChangeListener(focusListener);
		custom1Button.setOnFocusChangeListener(focusListener);
		custom2Button.setOnFocusChangeListener(focusListener);
		reductionButton.setOnFocusChangeListener(focusListener);		
		
		// The adapter takes this activity as its ChannelListener; later category changes reuse it
		// through setCategory instead of building a new one.
		channelAdapter = new ChannelAdapter(context, channelType, this);
		channelListView.setAdapter(channelAdapter);
		channelListView.setOnItemClickListener(itemClickListener);
		channelListView.setOnItemSelectedListener(itemSelectedListener);
		channelListView.setOnFocusChangeListener(focusListener);
		
		reductionButton.setOnClickListener(clickListener);
		allButton.setOnClickListener(clickListener);
		complexButton.setOnClickListener(clickListener);
		movieButton.setOnClickListener(clickListener);
		newsButton.setOnClickListener(clickListener);
		sportsLeisureButton.setOnClickListener(clickListener);
		custom1Button.setOnClickListener(clickListener);
		custom2Button.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Order matters: channelType is set first so the label and adapter see the new value. The
	 * preference is then saved so the next onCreate restores this category. Finally a store is
	 * opened under the mapped name and channelSet is reloaded from it; the old store reference is
	 * dropped.
	 */
	final void setChannelType(String type){
		channelType = type;
		customTextView.setText("自訂頻道("+type+")");
		channelAdapter.setCategory(channelType);
		
		GlobalApplication.putStringPref("Channel_Type", type);
		
		if(channelStore!=null){
			channelStore=null;
		}
		channelStore = new FavoriteChannelHelper(context, toDbName(type));
		
		if(channelSet!=null){
			channelSet = null;
		}
		channelSet = channelStore.getChannelIds();
	}
	
	/**
	 * Maps the category label to a fixed store name by comparing it with the string resources, so
	 * the store name does not follow the resource text; for example, the R.string.movie text gives
	 * "Movie". A label matching none of the seven keeps the initial empty name, which is logged
	 * and returned.
	 */
	private String toDbName(String channelType){
		
		String db_name="";
	
		if(channelType.equals(getString(R.string.all))){
			db_name = "All";
		}else if(channelType.equals(getString(R.string.complex))){
			db_name = "Complex";
		}else if(channelType.equals(getString(R.string.movie))){
			db_name = "Movie";
		}else if(channelType.equals(getString(R.string.news))){
			db_name = "News";
		}else if(channelType.equals(getString(R.string.sports_leisure))){
			db_name = "SportsLeisure";
		}else if(channelType.equals(getString(R.string.custom1))){
			db_name = "Custom1";
		}else if(channelType.equals(getString(R.string.custom2))){
			db_name = "Custom2";
		}
		
		Log.d("CustomerListActivity", "db_name="+db_name);
		return db_name;
		
	}
	
	/**
	 * Shows a two-button dialog titled by R.string.resettodefaultchannel whose message names the
	 * current category; what confirm and cancel do is left to CustomerConfirmListener and
	 * CustomerDismissListener.
	 */
	final void showResetDialog(){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	    dialog.setTitle(R.string.resettodefaultchannel);
	    dialog.setMessage(context.getString(R.string.areyousure)+getString(R.string.customchannel)+"("+channelType+")"+context.getString(R.string.recover)+"?");
	    
	    dialog.setPositiveButton(R.string.confirm, new CustomerConfirmListener(this));
	    dialog.setNegativeButton(R.string.cancel, new CustomerDismissListener(this));
	    dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		context = this;
		
		// With no saved preferences, usingListId is 0 and channelType is the all label, so a first
		// launch opens on the all category.
		usingListId = GlobalApplication.getIntPref("com.tv.app.cloudtvbox.usinglistid", 0);
		channelType = GlobalApplication.getStringPref("Channel_Type", getString(R.string.all));
		
		// Opened before initViews, so channelStore is non-null once listeners are attached there.
		channelStore = new FavoriteChannelHelper(context, toDbName(channelType));
		
		setContentView(R.layout.activity_customerlist);
		initViews();
		// Read once the adapter has written a first visit's defaults into the store.
		channelSet = channelStore.getChannelIds();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = true;
		
		switch(keyCode){
		
			case KeyEvent.KEYCODE_BACK:
				// Back is always consumed, so the system's default finish never runs: with zero
				// favourites the user only gets a toast, otherwise the activity reports RESULT_OK
				// and closes itself. Any other key returns false and is left unconsumed.
				if(channelStore.countFavorites()==0){
					Toast.makeText(context, getString(R.string.mustcustomchannel)+"!!", Toast.LENGTH_LONG).show();
				}else{
					this.setResult(Activity.RESULT_OK);
					this.finish();
				}
				break;
				
			default:
				handled = false;
				break;
		}
		
		return handled;
	}
}
