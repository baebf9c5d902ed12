/*
 * Receives an EPG update's outcome and its progress, from 0 up to 100.
 */
package hundred.app.cloudtvbox.epg;

public interface EpgListener {

	public void onSuccess();
	
	public void onProgress(int progress);
	
	public void onFailure();
}
