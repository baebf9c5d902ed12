/*
 * Runs a full-screen TV player that turns remote-control keys into channel changes, overlays and
 * feedback. onCreate starts a local ProxyServer, registers a broadcast receiver, builds the views
 * and the ad popup, then plays the last watched channel, or the adapter's first one when the token
 * scope holds "stream". Playback goes through playWithPasswordCheck, then playChannel, which runs
 * a ChannelDetailTask whose callback is MainLoadListener; playFromUrlMap picks a URL and opens it
 * on MediaPlayerHandler. Delayed work is queued on the shared handler under the MSG_ codes, and
 * every scheduling site removes any pending message of the same code first, so at most one of each
 * kind waits.
 */
package hundred.app.cloudtvbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloudtvbox.lvideo.R;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import hundred.app.cloudtvbox.adapter.CategoryChannelAdapter;
import hundred.app.cloudtvbox.adapter.FavoriteChannelAdapter;
import hundred.app.cloudtvbox.adapter.ProgramAdapter;
import hundred.app.cloudtvbox.dialog.ThankDialog;
import hundred.app.cloudtvbox.callback.FeedbackUploadTask;
import hundred.app.cloudtvbox.callback.UploadListener;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.loader.TaskExecutor;
import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.model.Program;
import hundred.app.cloudtvbox.startup.ChannelDetailTask;
import hundred.app.cloudtvbox.startup.DetailCallback;
import hundred.app.cloudtvbox.util.GlobalApplication;
import hundred.app.cloudtvbox.util.MediaPlayerHandler;
import hundred.app.cloudtvbox.util.PlaybackListener;
import hundred.app.cloudtvbox.util.StallListener;
import hundred.app.cloudtvbox.widget.LoadingProgressBar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import krc.iptv.auth.AccessToken;
import krc.iptv.auth.AccountManagement;
import krc.streamproxy.ProxyServer;

/**
 * Implements PlaybackListener and StallListener so the MediaPlayerHandler built in initViews,
 * which gets this activity twice, can report status text, buffering end, pause, resume and
 * timeouts back to the UI.
 */
public class MainActivity extends Activity implements PlaybackListener,
		StallListener {

	private static final String TAG = "MainActivity";

	/**
	 * Codes for messages posted to handler; each one is also passed to removeMessages before a new
	 * send, so a later request replaces the earlier timer instead of adding to it.
	 */
	static final int MSG_OVERLAY_HIDE = 0;
	static final int MSG_PROGRAM_REFRESH = 1;
	static final int MSG_NUMBER_HIDE = 2;
	static final int MSG_DIALOG_HIDE = 4;

	private AdView adView;

	RelativeLayout displayNumLayout;

	/**
	 * Sent by openCustomerList and matched in onActivityResult, so the customer list's result is
	 * the only one acted on.
	 */
	private static final int REQUEST_CODE_ADVANCE = 11225;

	private SurfaceView surfaceView;
	MediaPlayerHandler player;
	private RelativeLayout displayInfoLayout;
	private LoadingProgressBar loadingBar;
	private TextView loadingChannelNum;
	private TextView loadingChannelInfo;
	private TextView loadingChannelName;

	private RelativeLayout pauseLayout;

	private ImageView pauseImage;

	private LinearLayout channelListLayout;

	private ListView channelList;

	private ListView programList;

	private TextView channelTypeText;

	private Button advanceButton;

	private LinearLayout advertLayout;

	RelativeLayout advanceLayout;

	private TextView advanceTypeText;

	private RelativeLayout itemLayout;

	private Button customerListButton;

	private Button multiChannelButton;

	private int usingListId;
	/**
	 * Category name read from the "Channel_Type" preference, defaulting to R.string.all; it labels
	 * channelTypeText and filters channelAdapter.
	 */
	String channelType;
	private LayoutInflater inflater;

	/**
	 * Checked state of the feedback questions, starting with only the first one checked;
	 * uploadFeedback reads questionArray[i] for every index here, so question_array needs at least
	 * as many entries as this array.
	 */
	boolean[] flags = { true, false, false, false };

	private String storagePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	private String feedbackPath = "/feedback";
	/**
	 * Set by uploadFeedback; deleteFeedbackFile builds its path from it, so before any upload the
	 * path ends in the text "null".
	 */
	private String feedbackName;
	private String questionArray[];
	private String networkSpeeds[];

	Context context;
	private BroadcastReceiver receiver;
	boolean needsReload = false;
	Channel currentChannel;
	CategoryChannelAdapter channelAdapter;
	String numberInput = "";
	/**
	 * Indexed by the pressed digit, so entry 0 must be the zero image and entry 9 the nine image.
	 */
	private int[] numberDrawables = { R.drawable.num_0, R.drawable.num_1,
			R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
			R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
			R.drawable.num_8, R.drawable.num_9 };
	private ImageView firstNumImage;
	private ImageView secondNumImage;
	private ImageView thirdNumImage;
	PopupWindow advertPopup;
	View advertView;
	private Animation animation;
	ProgramAdapter programAdapter;
	private FavoriteChannelAdapter channelItemAdapter;

	/**
	 * Held so dismissDialog can close it and so the MSG_DIALOG_HIDE timer from showDialog has a
	 * dialog to act on.
	 */
	ThankDialog thankDialog;

	/**
	 * Restores the starting checked state, first true and the rest false, whatever the array's
	 * length.
	 */
	final void resetFlags() {
		for (int i = 0; i < flags.length; i++) {
			if (i == 0) {
				flags[i] = true;
			} else {
				flags[i] = false;
			}
		}
	}

	/**
	 * Removes only the file from the latest uploadFeedback call, since feedbackName is replaced on
	 * each upload; a missing file is skipped.
	 */
	final void deleteFeedbackFile() {
		String pathName = storagePath + feedbackPath + File.separator
				+ feedbackName;
		File file = new File(pathName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Feedback form opened by MENU: the questions over flags, then the network speed.
	 */
	final void showFeedbackQuestions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// flags is handed in as the dialog's checked-state array, and uploadFeedback later writes
		// the questions whose flag is true.
		builder.setMultiChoiceItems(questionArray, flags, new FeedbackQuestionListener(this));
		builder.setPositiveButton(R.string.confirm, new FeedbackConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new MainDialogDismissListener(this));
		builder.show();
	}

	/**
	 * -1 opens the list with nothing preselected; uploadFeedback indexes networkSpeeds with its
	 * argument, so the speed it gets must be a position in this same list.
	 */
	final void showNetworkSpeeds() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setSingleChoiceItems(networkSpeeds, -1, new FeedbackSpeedListener(this));
		builder.show();
	}

	/**
	 * Writes the checked questions, the chosen speed and the current channel to the feedback file,
	 * then uploads it; uploadListener hears the result.
	 */
	final void uploadFeedback(int speed) {
		// A new time-stamped name per call, so earlier feedback files are left in the directory.
		feedbackName = "feedback_" + System.currentTimeMillis() + ".txt";
		File dir = new File(storagePath + feedbackPath);
		// The result is not checked; an existing directory simply stays, and a failure shows up as
		// an IOException from the FileWriter.
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, feedbackName));
			for (int i = 0; i < flags.length; i++) {
				if (flags[i]) {
					writer.write(questionArray[i] + "\n");
				}
			}
			// Only IOException is caught, so a speed outside the networkSpeeds range ends the
			// method with an exception instead of reaching the upload.
			writer.write(networkSpeeds[speed] + "\n");
			if (currentChannel != null) {
				writer.write(currentChannel.getId() + " " + currentChannel.getName() + "\n");
			}
			writer.close();
		} catch (IOException e) {
			LogUtil.error(TAG, "feedback file: " + e);
			// Returning here means a failed write never starts an upload.
			return;
		}
		// The task gets the directory and the file name as separate arguments; its result reaches
		// uploadListener.
		new FeedbackUploadTask(uploadListener, getString(R.string.feedback_user),
				getString(R.string.feedback_password)).execute(storagePath + feedbackPath, feedbackName);
	}

	/**
	 * Created in initCache and shut down in onDestroy; it stays null when the ProxyServer
	 * constructor throws, which is why onDestroy checks it.
	 */
	private ProxyServer cache;
	/**
	 * Makes only the first showing of the popup go through the delayed MainPopupRunnable;
	 * onDestroy clears it.
	 */
	private boolean advertShown = false;

	/**
	 * Needs advertLayout, so it only works after initAdvertPopup has inflated view_advert.
	 */
	final void loadAd() {
		adView = new AdView(this, AdSize.BANNER, getString(R.string.adunit_id));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		advertLayout.addView(adView, params);
		adView.loadAd(new AdRequest());
	}

	/**
	 * The first image always gets the newest digit while older ones shift one slot along: keys 1,
	 * 2, 3 leave first=3, second=2, third=1. With all three set no branch matches, so
	 * clearNumberImages must run before a new entry shows.
	 */
	private void showNumberImage(int number) {
		if (firstNumImage.getDrawable() == null
				&& secondNumImage.getDrawable() == null
				&& thirdNumImage.getDrawable() == null) {
			firstNumImage.setImageResource(numberDrawables[number]);
		} else if (firstNumImage.getDrawable() != null
				&& secondNumImage.getDrawable() == null
				&& thirdNumImage.getDrawable() == null) {
			secondNumImage.setImageDrawable(firstNumImage.getDrawable());
			firstNumImage.setImageResource(numberDrawables[number]);
		} else if (firstNumImage.getDrawable() != null
				&& secondNumImage.getDrawable() != null
				&& thirdNumImage.getDrawable() == null) {
			thirdNumImage.setImageDrawable(secondNumImage.getDrawable());
			secondNumImage.setImageDrawable(firstNumImage.getDrawable());
			firstNumImage.setImageResource(numberDrawables[number]);
		}
	}

	/**
	 * Repeated calls push the hide time back, because the pending MSG_OVERLAY_HIDE is removed and
	 * posted again with the new delay.
	 */
	private void showOverlayFor(long time) {
		if (channelListLayout != null && !channelListLayout.isShown()) {
			channelListLayout.setVisibility(View.VISIBLE);
			channelList.requestFocus();
		}
		if (advertPopup != null && !advertPopup.isShowing()) {
			if (!advertShown) {
				advertShown = true;
				// the first time the popup is shown slightly delayed
				new Handler().postDelayed(new MainPopupRunnable(this), 100);
			} else {
				// The layout offsets are multiplied by GlobalApplication's scale factors so the
				// popup lands in the same place on any screen size.
				advertPopup.showAsDropDown(advertView,
						(int) (955 * GlobalApplication.getScaleX()),
						(int) (608 * GlobalApplication.getScaleY()));
			}
		}
		handler.removeMessages(MSG_OVERLAY_HIDE);
		handler.sendMessageDelayed(handler.obtainMessage(MSG_OVERLAY_HIDE),
				time);
	}

	/**
	 * Fades between 0.1 and full opacity in 500 ms steps, reversing forever, so one full
	 * dim-and-back cycle takes 1000 ms until stopBlink cancels it.
	 */
	private void startBlink(ImageView tv) {
		animation = new AlphaAnimation(0.1f, 1f);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		tv.setAnimation(animation);
		animation.start();
	}

	/**
	 * Null or empty hides the list with INVISIBLE, so its layout space is kept; showLoading uses
	 * this to clear the guide while a stream loads.
	 */
	final void showPrograms(List<Program> programs) {
		if (programs != null && programs.size() != 0) {
			programList.setVisibility(View.VISIBLE);
			programAdapter = new ProgramAdapter(context, programs);
			programList.setAdapter(programAdapter);
			selectCurrentProgram();
		} else {
			programList.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Keys are tried in the order "7", "8", "9", then "1" or "4" depending on
	 * GlobalApplication.isEnabled(). For {"8": a, "1": b} the result is a. A key that holds an
	 * empty string stops the search, since only null moves on, and then leads to the stream error
	 * status.
	 */
	final void playFromUrlMap(Map<String, String> urlMap) {
		String url = null;
		if (urlMap != null) {
			url = urlMap.get("7");
			if (url == null) {
				url = urlMap.get("8");
				if (url == null) {
					url = urlMap.get("9");
					if (url == null) {
						if (GlobalApplication.isEnabled()) {
							url = urlMap.get("1");
						} else {
							url = urlMap.get("4");
						}
					}
				}
			}
		}
		if (url != null && url.length() > 0) {
			player.open(Uri.parse(url));
		} else {
			LogUtil.error(TAG, "play url: " + url);
			showStatus(getString(R.string.streamerror), false);
			showStatusLayer();
		}
	}

	/**
	 * Keeps the cancelled animation in the animation field, the same field startBlink fills.
	 */
	private void stopBlink(ImageView tv) {
		if (tv.getAnimation() != null) {
			animation = tv.getAnimation();
			animation.cancel();
			tv.clearAnimation();
		}
	}

	/**
	 * Field initializers run during construction, so this listener exists before any feedback can
	 * be sent, even though it is declared below uploadFeedback.
	 */
	private UploadListener uploadListener = new MainUploadListener(this);

	/**
	 * A channel whose property type is 16 prompts for a password unless the "channelCheckPass"
	 * preference already equals "1234", ignoring case. Playing any other channel resets that
	 * preference to "0", so the next such channel prompts again. A null channel does nothing.
	 */
	final void playWithPasswordCheck(Channel channel) {
		if (channel != null) {
			boolean pwChannel = channel.getProperty().getType() == 16;
			if (pwChannel
					&& !GlobalApplication.getStringPref("channelCheckPass",
							"0").equalsIgnoreCase("1234")) {
				EditText editText = new EditText(context);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.enterpassword);
				builder.setView(editText);
				builder.setPositiveButton(R.string.confirm,
						new ChannelPasswordListener(this, editText, channel));
				builder.setNegativeButton(R.string.cancel,
						new MainDismissListener(this));
				builder.show();
			} else {
				if (!pwChannel) {
					GlobalApplication.putStringPref("channelCheckPass", "0");
				}
				playChannel(channel);
			}
		}
	}

	/**
	 * Channel ids are compared unpadded, so id 7 matches "7" and id 42 matches "4" and "42". The
	 * list scrolls to the first match only.
	 */
	private void jumpToChannelPrefix(String key) {
		if (channelList != null && channelItemAdapter != null
				&& channelItemAdapter.getCount() > 1) {
			for (int pos = 0; pos < channelItemAdapter.getCount(); pos++) {
				Channel channel = (Channel) channelItemAdapter.getItem(pos);
				if (channel != null) {
					String channelNum = String.format(Locale.getDefault(),
							"%d", channel.getId());
					if (channelNum.startsWith(key)) {
						// Puts the matched row at the top of the list with no offset, without
						// changing the selection.
						channelList.smoothScrollToPositionFromTop(pos, 0);
						break;
					}
				}
			}
		}
	}

	/**
	 * These listeners all get this activity at construction and are attached to views in
	 * initViews.
	 */
	private View.OnClickListener clickListener = new MainClickListener(this);

	private View.OnKeyListener keyListener = new MainKeyListener(this);
	private View.OnTouchListener touchListener = new MainTouchListener(this);
	private View.OnFocusChangeListener focusListener = new MainFocusListener(
			this);

	private View.OnFocusChangeListener buttonFocusListener = new MainZoomFocusListener(
			this);

	private AdapterView.OnItemClickListener itemClickListener = new MainActivityItemClickListener(
			this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(
			this);

	private AdapterView.OnItemSelectedListener itemSelectedListener = new ListSelectionListener(
			this);

	private AbsListView.OnScrollListener scrollListener = new MainScrollListener(
			this);

	/**
	 * Hides the pause overlay first so the blinking pause image and the loading status are never
	 * shown together.
	 */
	final void showLoading() {
		if (pauseLayout.isShown()) {
			stopBlink(pauseImage);
			pauseLayout.setVisibility(View.GONE);
		}
		if (currentChannel != null) {
			loadingChannelNum.setText(String.valueOf(currentChannel.getId()));
			loadingChannelName.setText(currentChannel.getName());
		} else {
			loadingChannelNum.setText("");
			loadingChannelName.setText("");
		}
		showStatus(getString(R.string.streamloading), true);
		showStatusLayer();
		showPrograms(null);
	}

	/**
	 * Skips lists with one row or fewer. The search stops at the first row whose id equals
	 * currentChannel's; with no match, position ends equal to getCount().
	 */
	final void selectCurrentChannel() {
		if (currentChannel == null || channelList == null
				|| channelAdapter == null || channelAdapter.getCount() <= 1) {
			return;
		}
		int position;
		for (position = 0; position < channelAdapter.getCount(); position++) {
			Channel channel = (Channel) channelAdapter.getItem(position);
			if (channel != null && channel.getId() == currentChannel.getId()) {
				break;
			}
		}
		channelList.setSelection(position);
		channelAdapter.setSelectedPosition(position);
		channelAdapter.setSelectionEnabled(true);
		channelAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the row whose start is past and whose next row's start is still ahead. With starts 60
	 * and 10 minutes ago and 50 minutes ahead, row 1 is picked and MSG_PROGRAM_REFRESH is set for
	 * 50 minutes, when the next program begins. With no such pair the loop reaches the last row,
	 * next is null and no refresh is set.
	 */
	final void selectCurrentProgram() {
		if (programList == null || programAdapter == null
				|| programAdapter.getCount() <= 1) {
			return;
		}
		int position = 0;
		Program current = null;
		Program next = null;
		for (; position < programAdapter.getCount(); position++) {
			current = (Program) programAdapter.getItem(position);
			if (position + 1 >= programAdapter.getCount()) {
				next = null;
				break;
			}
			next = (Program) programAdapter.getItem(position + 1);
			if (current != null
					&& current.getTime().getTime() < System.currentTimeMillis()
					&& next != null
					&& next.getTime().getTime() > System.currentTimeMillis()) {
				break;
			}
		}
		programList.setSelection(position);
		programAdapter.setCurrentProgram(current);
		if (next != null) {
			handler.removeMessages(MSG_PROGRAM_REFRESH);
			handler.sendMessageDelayed(
					handler.obtainMessage(MSG_PROGRAM_REFRESH), next.getTime()
							.getTime() - System.currentTimeMillis());
		}
	}

	final void showNotEnough() {
		showStatus(getString(R.string.rightnotenough), false);
		showStatusLayer();
	}

	/**
	 * Also cancels the pending hide, so a later showOverlayFor starts a fresh timer.
	 */
	final void hideOverlay() {
		if (channelListLayout != null && channelListLayout.isShown()) {
			channelListLayout.setVisibility(View.GONE);
		}
		if (advertPopup != null && advertPopup.isShowing()) {
			advertPopup.dismiss();
		}
		handler.removeMessages(MSG_OVERLAY_HIDE);
	}

	/**
	 * The overlay stays up for 5000 ms unless another key resets the timer.
	 */
	final void showOverlay() {
		showOverlayFor(5000);
	}

	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.isleave);
		builder.setPositiveButton(R.string.yes, new MainExitListener(this));
		builder.setNegativeButton(R.string.no, new MainDialogDismissListener(this));
		builder.show();
	}

	/**
	 * Focus moves to the button whose label equals advanceTypeText; with any other text the focus
	 * is left as it was.
	 */
	final void showAdvanceMenu() {
		channelListLayout.setVisibility(View.GONE);
		advanceLayout.setVisibility(View.VISIBLE);
		if (advanceTypeText.getText().toString()
				.equals(getString(R.string.customerlist))) {
			customerListButton.requestFocus();
		} else if (advanceTypeText.getText().toString()
				.equals(getString(R.string.multichannel))) {
			multiChannelButton.requestFocus();
		}
	}

	/**
	 * The dialog is dropped only when it is showing; the hide timer is cancelled either way.
	 */
	final void dismissDialog() {
		if (thankDialog != null && thankDialog.isShowing()) {
			thankDialog.dismiss();
			thankDialog = null;
		}
		handler.removeMessages(MSG_DIALOG_HIDE);
	}

	/**
	 * A new dialog each time; it is closed after 3000 ms unless dismissed sooner.
	 */
	final void showDialog() {
		thankDialog = new ThankDialog(context);
		thankDialog.setCloseListener(new MainCancelListener(this));
		thankDialog.setOnKeyListener(new MainKeyDismissListener(this));
		thankDialog.show();
		handler.removeMessages(MSG_DIALOG_HIDE);
		handler.sendMessageDelayed(handler.obtainMessage(MSG_DIALOG_HIDE), 3000);
	}

	/**
	 * currentChannelIndex gives 0 for an unknown channel, so from there this does nothing while
	 * playNextChannel plays row 1.
	 */
	private void playPreviousChannel() {
		int position = currentChannelIndex();
		if (position - 1 >= 0 && channelAdapter != null) {
			currentChannel = (Channel) channelAdapter.getItem(position - 1);
			playWithPasswordCheck(currentChannel);
		}
	}

	final void playNextChannel() {
		int position = currentChannelIndex();
		if (channelAdapter != null && position + 1 < channelAdapter.getCount()) {
			currentChannel = (Channel) channelAdapter.getItem(position + 1);
			playWithPasswordCheck(currentChannel);
		}
	}

	/**
	 * Defaults to 0 both when there is no adapter or channel and when no row matches the id.
	 */
	private int currentChannelIndex() {
		int position = 0;
		if (channelAdapter != null && currentChannel != null) {
			for (int pos = 0; pos < channelAdapter.getCount(); pos++) {
				Channel channel = (Channel) channelAdapter.getItem(pos);
				if (channel.getId() == currentChannel.getId()) {
					position = pos;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Empty images are what showNumberImage uses to find the next free slot, so this restarts
	 * digit entry.
	 */
	final void clearNumberImages() {
		firstNumImage.setImageDrawable(null);
		secondNumImage.setImageDrawable(null);
		thirdNumImage.setImageDrawable(null);
	}

	/**
	 * The stream URL comes back asynchronously through streamUrlListener. The id is saved at once
	 * as the last watched channel that playLastWatched reads, even before the stream opens. The
	 * channel must be non-null.
	 */
	final void playChannel(Channel channel) {
		TaskExecutor.execute(ChannelDetailTask.start(context, channel.getId(),
				streamUrlListener));
		GlobalApplication.putIntPref("krc.app.jt.cloudtvbox.lastwatchchannelid",
				channel.getId());
	}

	private DetailCallback streamUrlListener = new MainLoadListener(this);

	/**
	 * Started for a result so onActivityResult can reload the category after the list is closed.
	 */
	protected void openCustomerList() {
		Intent intent = new Intent();
		intent.setClass(context, CustomerListActivity.class);
		startActivityForResult(intent, REQUEST_CODE_ADVANCE);
	}

	/**
	 * The channelId extra is added only when a channel is given; no result is expected back.
	 */
	final void openMultiChannelActivity(Channel channel) {
		Intent intent = new Intent();
		intent.setClass(context, MultiChannelSelectActivity.class);
		if (channel != null) {
			Bundle extras = new Bundle();
			extras.putInt("channelId", channel.getId());
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	@Override
	public void showStatus(String info, boolean showProgress) {
		loadingChannelInfo.setText(info);
		if (showProgress) {
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showStatusLayer() {
		displayInfoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferingEnd() {
		if (pauseLayout.isShown()) {
			stopBlink(pauseImage);
			pauseLayout.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			loadingChannelNum.setVisibility(View.VISIBLE);
			loadingChannelInfo.setVisibility(View.VISIBLE);
			loadingChannelName.setVisibility(View.VISIBLE);
		}
		displayInfoLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPlaybackPaused() {
		pauseLayout.setVisibility(View.VISIBLE);
		startBlink(pauseImage);
	}

	@Override
	public void onPlaybackResumed() {
		stopBlink(pauseImage);
		pauseLayout.setVisibility(View.GONE);
	}

	@Override
	public void onTimeout() {
		playChannel(currentChannel);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_ADVANCE:
			switch (resultCode) {
			case RESULT_OK:
				usingListId = GlobalApplication.getIntPref(
						"com.tv.app.cloudtvbox.usinglistid", 0);
				channelType = GlobalApplication.getStringPref("Channel_Type",
						getString(R.string.all));
				if (channelTypeText != null) {
					channelTypeText.setText(getString(R.string.channellist)
							+ "(" + channelType + ")");
				}
				if (channelAdapter != null) {
					channelAdapter.setCategory(channelType);
					currentChannel = (Channel) channelAdapter.getItem(0);
					playWithPasswordCheck(currentChannel);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		initCache();
		registerRefreshReceiver();

		usingListId = GlobalApplication.getIntPref(
				"com.tv.app.cloudtvbox.usinglistid", 0);
		channelType = GlobalApplication.getStringPref("Channel_Type",
				getString(R.string.all));
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_main);
		questionArray = getResources().getStringArray(R.array.question_array);
		networkSpeeds = getResources().getStringArray(R.array.network_speeds);

		initViews();
		initAdvertPopup();
		playLastWatched();
		selectCurrentChannel();
		selectCurrentProgram();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (player != null) {
			player.release();
		}
		if (loadingBar != null) {
			loadingBar.stop();
		}
		if (programAdapter != null) {
			programAdapter.stopLoading();
		}
		if (advertPopup != null) {
			if (advertPopup.isShowing()) {
				advertPopup.dismiss();
			}
			advertPopup = null;
		}
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		if (cache != null) {
			cache.shutdown();
		}
		advertShown = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.debug(TAG, "onKeyDown event: " + event.toString());

		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ESCAPE) {
			if (channelListLayout.isShown()) {
				hideOverlay();
			} else if (advanceLayout.isShown()) {
				advanceLayout.setVisibility(View.GONE);
			} else {
				confirmExit();
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showFeedbackQuestions();
			return true;
		}

		boolean showNumLayout = false;
		int pressedNum = 0;
		if (keyCode == KeyEvent.KEYCODE_0) {
			showNumLayout = true;
			pressedNum = 0;
			numberInput = numberInput + "0";
		} else if (keyCode == KeyEvent.KEYCODE_1) {
			showNumLayout = true;
			pressedNum = 1;
			numberInput = numberInput + "1";
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			showNumLayout = true;
			pressedNum = 2;
			numberInput = numberInput + "2";
		} else if (keyCode == KeyEvent.KEYCODE_3) {
			showNumLayout = true;
			pressedNum = 3;
			numberInput = numberInput + "3";
		} else if (keyCode == KeyEvent.KEYCODE_4) {
			showNumLayout = true;
			pressedNum = 4;
			numberInput = numberInput + "4";
		} else if (keyCode == KeyEvent.KEYCODE_5) {
			showNumLayout = true;
			pressedNum = 5;
			numberInput = numberInput + "5";
		} else if (keyCode == KeyEvent.KEYCODE_6) {
			showNumLayout = true;
			pressedNum = 6;
			numberInput = numberInput + "6";
		} else if (keyCode == KeyEvent.KEYCODE_7) {
			showNumLayout = true;
			pressedNum = 7;
			numberInput = numberInput + "7";
		} else if (keyCode == KeyEvent.KEYCODE_8) {
			showNumLayout = true;
			pressedNum = 8;
			numberInput = numberInput + "8";
		} else if (keyCode == KeyEvent.KEYCODE_9) {
			showNumLayout = true;
			pressedNum = 9;
			numberInput = numberInput + "9";
		}
		// Digits accumulate in numberInput, which the message carries: keys 1 and 2 give "12" with
		// the number hidden after 3000 ms, and a third key 5 makes "125" and sends the message at
		// once.
		if (showNumLayout) {
			showNumberImage(pressedNum);
			displayNumLayout.setVisibility(View.VISIBLE);
			if (numberInput.length() >= 3) {
				handler.removeMessages(MSG_NUMBER_HIDE);
				handler.sendMessage(handler.obtainMessage(MSG_NUMBER_HIDE,
						numberInput));
			} else {
				handler.removeMessages(MSG_NUMBER_HIDE);
				handler.sendMessageDelayed(handler.obtainMessage(
						MSG_NUMBER_HIDE, numberInput), 3000);
			}
			jumpToChannelPrefix(numberInput);
			return true;
		}
		// Player keys are handled only once a player exists; otherwise every key falls through to
		// the overlay logic below.
		if (player != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (player.isPlaying()) {
					player.pause(false);
				}
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (!player.isPlaying()) {
					player.start();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (player.isPlaying()) {
					player.pause(false);
					return true;
				} else {
					player.start();
					return true;
				}

			case KeyEvent.KEYCODE_MEDIA_NEXT:
				playNextChannel();
				return true;

			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				playPreviousChannel();
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				// Passed to the default handling so the system still changes the volume.
				return super.onKeyDown(keyCode, event);

			case KeyEvent.KEYCODE_MEDIA_CLOSE:
				confirmExit();
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!channelListLayout.isShown()) {
					showOverlay();
					selectCurrentChannel();
					selectCurrentProgram();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!channelListLayout.isShown()) {
					showOverlay();
					selectCurrentChannel();
					selectCurrentProgram();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (!channelListLayout.isShown()) {
					// Up and down change channel only while the channel list is hidden; while it
					// is shown they break out and reach the default list navigation below.
					try {
						Thread.sleep(80);
					} catch (Exception e) {
						e.printStackTrace();
					}
					playNextChannel();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (!channelListLayout.isShown()) {
					try {
						Thread.sleep(80);
					} catch (Exception e) {
						e.printStackTrace();
					}
					playPreviousChannel();
					return true;
				}
				break;
			default:
				break;
			}
		}
		// Any other key shows the overlay when it is hidden and returns true; while it is shown
		// the key goes to the default handling.
		if (!channelListLayout.isShown()) {
			showOverlay();
			selectCurrentChannel();
			selectCurrentProgram();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			player.pause(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (player != null) {
			player.start();

			if (needsReload && !GlobalApplication.initialized) {
				needsReload = false;
				playLastWatched();
				handler.removeMessages(MSG_OVERLAY_HIDE);
				handler.sendMessageDelayed(
						handler.obtainMessage(MSG_OVERLAY_HIDE), 5000);
				selectCurrentChannel();
				selectCurrentProgram();
			}
		}
	}

	/**
	 * A failing constructor is only logged, leaving cache null.
	 */
	private void initCache() {
		try {
			cache = new ProxyServer(null, 8128, 1024 * 1024,
					context.getCacheDir().getAbsolutePath(), 300 * 1024 * 1024L,
					3000L, 2 * 1024 * 1024L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same receiver handles all three actions and is unregistered in onDestroy.
	 */
	private void registerRefreshReceiver() {
		receiver = new MainBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("tv.app.jt.cloudtvbox.refreshchannellist");
		filter.addAction("tv.app.box.announce.on");
		filter.addAction("tv.app.box.announce.off");
		registerReceiver(receiver, filter);
	}

	private void initViews() {
		surfaceView = findViewById(R.id.sfv_displayer);
		displayInfoLayout = findViewById(R.id.rl_displayerinfo);
		loadingBar = findViewById(R.id.lpb_loading);
		loadingChannelNum = findViewById(R.id.tv_loadingchanelnum);
		loadingChannelInfo = findViewById(R.id.tv_loadingchannelinfo);
		loadingChannelName = findViewById(R.id.tv_loadingchanelname);

		pauseLayout = findViewById(R.id.rl_displaypause);
		pauseImage = findViewById(R.id.tv_pauseimg);

		channelListLayout = findViewById(R.id.ll_channellist);
		channelList = findViewById(R.id.lv_channellist);
		programList = findViewById(R.id.lv_programlist);

		channelTypeText = findViewById(R.id.txt_channeltype);
		advanceButton = findViewById(R.id.btn_advance);

		channelTypeText.setText(getString(R.string.channellist) + "("
				+ channelType + ")");

		advanceLayout = findViewById(R.id.rl_displayadvance);
		advanceTypeText = findViewById(R.id.txt_advancetype);
		itemLayout = findViewById(R.id.rl_displayitem);
		customerListButton = findViewById(R.id.btn_customerlist);
		multiChannelButton = findViewById(R.id.btn_multichannel);

		displayNumLayout = findViewById(R.id.rl_displaynum);
		firstNumImage = findViewById(R.id.num_img1);
		secondNumImage = findViewById(R.id.num_img2);
		thirdNumImage = findViewById(R.id.num_img3);

		// Without GlobalApplication.initialized the multi-channel button is hidden, and the
		// long-click listener below is not attached.
		if (!GlobalApplication.initialized) {
			multiChannelButton.setVisibility(View.GONE);
		}

		// Sizes and paddings are given for the design layout and scaled by GlobalApplication to
		// the screen.
		GlobalApplication.scaleSize(loadingBar, 120, 120);
		GlobalApplication.scaleWidth(displayInfoLayout, 1280);
		GlobalApplication.scaleHeight(loadingChannelNum, 40);
		GlobalApplication.scaleHeight(loadingChannelInfo, 40);
		GlobalApplication.scaleHeight(loadingChannelName, 40);
		GlobalApplication.scaleSize(pauseImage, 200, 200);
		GlobalApplication.scaleSize(channelTypeText, 240, 60);
		GlobalApplication.scaleSize(advanceButton, 60, 60);
		GlobalApplication.scaleWidth(channelList, 300);
		GlobalApplication.scaleSize(firstNumImage, 80, 120);
		GlobalApplication.scaleSize(secondNumImage, 80, 120);
		GlobalApplication.scaleSize(thirdNumImage, 80, 120);
		GlobalApplication.scaleSize(advanceTypeText, 300, 80);
		GlobalApplication.scaleSize(itemLayout, 1280, 240);
		GlobalApplication.scaleSize(customerListButton, 200, 200);
		GlobalApplication.scaleSize(multiChannelButton, 200, 200);
		GlobalApplication.scalePadding(loadingChannelNum, 5, 0, 0, 0);
		GlobalApplication.scalePadding(loadingChannelInfo, 5, 0, 0, 0);
		GlobalApplication.scalePadding(loadingChannelName, 5, 0, 0, 0);
		GlobalApplication.scalePadding(displayNumLayout, 0, 50, 100, 0);

		customerListButton.setOnClickListener(clickListener);
		multiChannelButton.setOnClickListener(clickListener);
		surfaceView.setOnTouchListener(touchListener);
		channelAdapter = new CategoryChannelAdapter(context, channelType);
		channelList.setAdapter(channelAdapter);
		channelList.setOnItemClickListener(itemClickListener);

		if (GlobalApplication.initialized) {
			channelList.setOnItemLongClickListener(itemLongClickListener);
		}
		channelList.setOnItemSelectedListener(itemSelectedListener);
		channelList.setOnKeyListener(keyListener);
		channelList.setOnFocusChangeListener(focusListener);
		// D-pad focus leaves the channel list to the right and the program list upward onto the
		// multi-channel button.
		channelList.setNextFocusRightId(multiChannelButton.getId());
		channelList.setOnScrollListener(scrollListener);

		programList.setOnKeyListener(keyListener);
		programList.setNextFocusUpId(multiChannelButton.getId());
		programList.setOnItemSelectedListener(itemSelectedListener);
		programList.setOnFocusChangeListener(focusListener);
		programList.setOnScrollListener(scrollListener);
		advanceButton.setOnFocusChangeListener(focusListener);

		advanceButton.setOnClickListener(clickListener);
		customerListButton.setOnFocusChangeListener(buttonFocusListener);
		multiChannelButton.setOnFocusChangeListener(buttonFocusListener);

		// The list starts hidden, so the first key press goes through the showOverlay branch of
		// onKeyDown.
		channelListLayout.setVisibility(View.GONE);
		// Built last, after all status and pause views exist, since it reports back through this
		// activity's callbacks.
		player = new MediaPlayerHandler(context, surfaceView, this, this);
	}

	private void initAdvertPopup() {
		advertPopup = new PopupWindow(context);
		// Not focusable, so D-pad focus stays with the activity while the popup is shown.
		advertPopup.setFocusable(false);
		advertPopup.setOutsideTouchable(false);
		advertPopup.setWidth(LayoutParams.WRAP_CONTENT);
		advertPopup.setHeight(LayoutParams.WRAP_CONTENT);
		advertPopup.setBackgroundDrawable(null);

		advertView = LayoutInflater.from(context).inflate(
				R.layout.view_advert, null);
		advertPopup.setContentView(advertView);
		advertLayout = advertView
				.findViewById(R.id.advert_layout);

		GlobalApplication.scaleSize(advertLayout, 325, 60);
		// The window is sized to the same scaled 325 by 60 as its content.
		advertPopup.setWidth((int) (325 * GlobalApplication.getScaleX()));
		advertPopup.setHeight((int) (60 * GlobalApplication.getScaleY()));

		loadAd();
	}

	/**
	 * Only positive saved ids are looked up; the default -1 or a channel no longer known to
	 * EpgManager falls back to playDefaultChannel. currentChannel is set even when the token lacks
	 * "stream", so selectCurrentChannel still highlights it.
	 */
	private void playLastWatched() {
		int channelId = GlobalApplication.getIntPref("krc.app.jt.cloudtvbox.lastwatchchannelid",
				-1);
		AccessToken at = AccountManagement.getInstance(context)
				.getAccessToken();

		if (channelId > 0) {
			currentChannel = EpgManager.getInstance(context).getChannel(
					channelId);
			if (currentChannel != null) {
				if (at != null && at.getScope().contains("stream")) {
					playWithPasswordCheck(currentChannel);
				} else {
					showNotEnough();
				}
			} else {
				LogUtil.info(TAG, "最後看的節目已不存在");
				playDefaultChannel();
			}
		} else {
			LogUtil.info(TAG, "沒有觀看過節目");
			playDefaultChannel();
		}
	}

	/**
	 * Uses the first row of the current category; with no token or no "stream" scope only the
	 * not-enough-rights status is shown.
	 */
	private void playDefaultChannel() {
		AccessToken at = AccountManagement.getInstance(context)
				.getAccessToken();
		currentChannel = (Channel) channelAdapter.getItem(0);
		if (currentChannel != null) {
			if (at != null && at.getScope().contains("stream")) {
				playWithPasswordCheck(currentChannel);
			} else {
				showNotEnough();
			}
		} else {
			LogUtil.error(TAG, "showDufaultChannel default 不存在");
		}
	}

	/**
	 * Created during construction, so the MSG_ timers can be scheduled from onCreate onward.
	 */
	Handler handler = new MainHandler(this);

}
