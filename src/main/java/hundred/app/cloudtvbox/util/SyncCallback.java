/*
 * Receives the result of an EPG channel-list update and sets the service's sync state. Success
 * schedules the next sync in 12 hours (43200000 ms), notifies content observers of the channelList
 * URI and broadcasts a refresh. Failure marks the error and retries in 30 seconds, and progress
 * values are stored for getProgress.
 */
package hundred.app.cloudtvbox.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import hundred.app.cloudtvbox.epg.EpgListener;

class SyncCallback implements EpgListener {
    final SyncChannelListService owner;

    SyncCallback(SyncChannelListService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.initializing = false;
        owner.scheduleSync(43200000L);
        ContentResolver resolver = owner.getContentResolver();
        resolver.notifyChange(Uri.parse("content://" + owner.getPackageName() + "/channelList"), null);
        owner.sendBroadcast(new Intent("tv.app.jt.cloudtvbox.refreshchannellist"));
    }

    @Override
    public void onProgress(int progress) {
        owner.progress = progress;
    }

    @Override
    public void onFailure() {
        owner.initializing = false;
        owner.error = true;
        owner.scheduleSync(30000L);
    }
}
