/*
 * Gives the app one entry point to the programme guide. Reads go straight to the EpgDatabase
 * singleton, and updates run on an EpgUpdateThread. It holds the application context, refreshed on
 * each getInstance call, and passes it to both.
 */
package hundred.app.cloudtvbox.epg;

import android.content.Context;

import java.util.List;

import hundred.app.cloudtvbox.model.Channel;
import krc.iptv.auth.AccessToken;

public class EpgManager {

	private static EpgManager instance = null;
	
	private Context context;
	
	private EpgManager(Context context) {
		this.context = context;
		// Creates the database helper singleton early; the returned instance isn't kept.
		EpgDatabase.getInstance(this.context);
	}

	public static EpgManager getInstance(Context context) {
		if (instance == null) {
			instance = new EpgManager(context.getApplicationContext());
		}
		else
			instance.setContext(context.getApplicationContext());
		
		return instance;
	}
	
	private void setContext(Context context) {
		this.context = context;
	}
	
	public Channel getChannel(int channelId) {
		EpgDatabase epgDb = EpgDatabase.getInstance(context);
		return epgDb.getChannel(channelId);
	}
	
	public void cancelUpdate() {
		EpgUpdateThread updater = EpgUpdateThread.getInstance();
		if (updater != null)
			updater.cancel();
	}
	
	public void startUpdate(EpgListener listener, AccessToken token) {		
		// createUpdater cancels any update still running before it builds the new thread, so only
		// the latest thread stays in the static slot.
		EpgUpdateThread updater = EpgUpdateThread.createUpdater(context, listener, token);
		updater.start();		
	}
	
	public List getChannels() {
		EpgDatabase epgDb = EpgDatabase.getInstance(context);
		return epgDb.getChannels();		
	}
	
	public List getPrograms(int channelId) {
		EpgDatabase epgDb = EpgDatabase.getInstance(context);
		return epgDb.getPrograms(channelId);
	}
	
}
