/*
 * Receives ChannelSyncTask's start notice and whether the channel sync succeeded.
 */
package hundred.app.cloudtvbox.startup;

public interface InitCallback {
	public void onStart();

	public void onFinished(boolean success);
}
