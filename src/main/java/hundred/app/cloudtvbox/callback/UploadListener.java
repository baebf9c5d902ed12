/*
 * Callbacks a FeedbackUploadTask fires before and after its upload.
 */
package hundred.app.cloudtvbox.callback;

public interface UploadListener {

	public void onUploadStarted();
	
	public void onUploadFinished(boolean success);	
}
