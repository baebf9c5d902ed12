/*
 * Receives ChannelDetailTask's start notice and its loaded stream and program results.
 */
package hundred.app.cloudtvbox.startup;

import java.util.List;
import java.util.Map;

public interface DetailCallback {
	public void onStart();

	public void onLoaded(boolean hasStream,Map streamMap, List programList);
}
