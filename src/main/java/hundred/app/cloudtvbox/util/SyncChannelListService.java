/*
 * Keeps the channel list current by running EPG updates on a schedule driven by handler message 0.
 * Each scheduleSync replaces any pending sync, so creation, start commands and connectivity
 * changes collapse into one pending run. startSync runs only when no update is in flight.
 * SyncCallback then clears the flag and schedules the next run: 12 hours after success, 30 seconds
 * after failure. The static instance lets other code read progress and error state.
 */
package hundred.app.cloudtvbox.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import hundred.app.cloudtvbox.epg.EpgListener;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.loader.LogUtil;
import krc.iptv.auth.AccountManagement;

public class SyncChannelListService extends Service {
    /**
     * Set in onCreate; it is null until the service has been created.
     */
    private static SyncChannelListService instance;

    boolean initializing = false;
    boolean error = false;
    int progress = 0;
    private Handler handler = new SyncHandler(this);

    private EpgListener syncListener = new SyncCallback(this);

    private BroadcastReceiver connectivityReceiver;

    public static SyncChannelListService getInstance() {
        return instance;
    }

    final void scheduleSync(long delay) {
        // Removing pending message 0 first keeps at most one sync queued, so a new delay replaces
        // the old one.
        this.handler.removeMessages(0);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(0), delay);
    }

    private void restartSync() {
        // Removes any queued message 1 so that at most one is pending.
        cancelRestart();
        handler.sendMessage(this.handler.obtainMessage(1));
    }

    private void cancelRestart() {
        this.handler.removeMessages(1);
    }

    final void scheduleImmediateSync() {
        scheduleSync(0L);
    }

    private void stopSync() {
        this.handler.removeMessages(0);
        cancelSync();
    }

    final void startSync() {
        // The flag stays true until SyncCallback reports success or failure, so calls made during
        // an update are only logged.
        if (!this.initializing) {
            this.initializing = true;
            this.error = false;

            // The update uses the current access token from AccountManagement.
            EpgManager.getInstance(this).startUpdate(this.syncListener,
                AccountManagement.getInstance(this).getAccessToken());

        } else {
            LogUtil.info("SyncChannelListService", "startUpdateEpgChannelList is isInitialing...........");
        }

    }

    private void cancelSync() {
        EpgManager.getInstance(this).cancelUpdate();
    }

    private void registerConnectivityReceiver() {
        this.connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.connectivityReceiver, filter);
    }

    public boolean isInitializing() {
        return this.initializing;
    }

    public boolean isError() {
        return this.error;
    }

    /**
     * Maps the state to a percentage: 0 after a failure, the reported progress while updating, and
     * 100 otherwise, including before the first sync starts.
     */
    public int getProgress() {
        if (this.error) {
            return 0;
        } else if (this.initializing) {
            return this.progress;
        } else {
            return 100;
        }
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info("SyncChannelListService", "SyncChannelListService onCreate................");
        registerConnectivityReceiver();
        instance = this;
        scheduleImmediateSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending sync and cancels any EPG update in flight before the receiver is
        // unregistered.
        stopSync();
        cancelRestart();
        unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int r = super.onStartCommand(intent, flags, startId);
        LogUtil.info("SyncChannelListService", "SyncChannelListService onStartCommand...............");

        // Scheduling at delay 0 replaces the run queued in onCreate, so starting the service right
        // after creation still gives one sync.
        scheduleImmediateSync();
        restartSync();

        return r;
    }
}
