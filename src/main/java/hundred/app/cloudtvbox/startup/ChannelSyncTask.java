/*
 * Starts SyncChannelListService and shows its progress on a progress bar and percentage label
 * until the channel sync ends. The background loop polls the service's shared instance every half
 * second for its progress and error state, and AsyncTask carries each value to the UI thread. When
 * done, it reports success or failure to an InitCallback. A static field tracks only the latest
 * task.
 */
package hundred.app.cloudtvbox.startup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.util.SyncChannelListService;

/**
 * InitAsyncTask 更新progress Bar & 同步频道列表
 * 
 */
public class ChannelSyncTask extends AsyncTask<Void, Integer, Void> {
	// =====================================================================
	// Constants
	// =====================================================================
	// =====================================================================
	// Static Variables
	// =====================================================================
	private static ChannelSyncTask current = null;

	/**
	 * Cancels the previous task and returns a new one that has not been executed; the caller must
	 * execute it.
	 */
	public static AsyncTask start(Context context, ProgressBar progressBar, TextView percentText, InitCallback callback) {
		if (current != null) {
			current.cancel(true);
		}
		current = new ChannelSyncTask(context, progressBar, percentText, callback);
		return current;
	}

	// =====================================================================
	// Variables
	// =====================================================================
	private boolean success = false;
	private Context context;
	private ProgressBar progressBar;
	private TextView percentText;
	private InitCallback callback;

	// =====================================================================
	// Constructor
	// =====================================================================
	private ChannelSyncTask(Context context, ProgressBar progressBar, TextView percentText, InitCallback callback) {
		this.context = context;
		this.progressBar = progressBar;
		this.percentText = percentText;
		this.callback = callback;
	}

	// =====================================================================
	// Methods
	// =====================================================================
	private boolean startSyncService() {
		Intent intent = new Intent(context, SyncChannelListService.class);
		// startService returns null when no matching service is found, and that is reported as a
		// failure.
		return context.startService(intent) != null;
	}

	// =====================================================================
	// Methods for/from SuperClass
	// =====================================================================

	protected Void syncChannels(Void... data) {

		try {
			if (startSyncService()) {
				LogUtil.info("InitTask", "startService ...................success!");

				// Waits, polling every 500 ms, until the started service has set its instance.
				while (SyncChannelListService.getInstance() == null) {
					Thread.sleep(500);
				}

				while (SyncChannelListService.getInstance().isInitializing()) {
					int progress = SyncChannelListService.getInstance()
							.getProgress();
					LogUtil.info("InitTask", "init percentage : " + progress
							+ ".......................!");
					// Hands the value to updateProgress on the UI thread, because views cannot be
					// touched from this thread.
					publishProgress(progress);
					Thread.sleep(500);
				}

				if(SyncChannelListService.getInstance().isError()) {
					success = false;
				} else {
					// On success the bar is set to 100 and held for half a second before
					// onFinished is called.
					publishProgress(100);
					Thread.sleep(500);
					success = true;
				}
			} else {
				LogUtil.error("InitTask", "startService ...................fail!");
				success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Cancelling with interrupt makes a sleep throw, and that ends here as a failure.
			success = false;
		}
		return null;
	}

	protected void deliverResult(Void data) {
		super.onPostExecute(data);
		// a finished task is not kept, nor its screen
		if (current == this) {
			// Cleared only if no newer task has replaced this one.
			current = null;
		}
		if (callback != null) {
			callback.onFinished(success);
		}
	}

	protected void updateProgress(Integer... values) {
		super.onProgressUpdate(values);
		// Uses only the first value; for example, 42 sets the bar to 42 and the label to "42%".
		progressBar.setProgress(values[0]);
		percentText.setText(values[0] + "%");
	}

	@Override
	protected Void doInBackground(Void... data) {
		return syncChannels(data);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Each run starts as a failure until syncChannels proves otherwise.
		success = false;
		if (callback != null) {
			callback.onStart();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
}
