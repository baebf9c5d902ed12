/*
 * Runs AsyncTasks on a shared pool of ten threads from Honeycomb onward, so up to ten tasks run at
 * once. On earlier versions it falls back to the task's own execute.
 */
package hundred.app.cloudtvbox.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static ExecutorService executor = Executors.newFixedThreadPool(10);

    @SuppressLint("NewApi")
    public static void execute(AsyncTask task){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		task.executeOnExecutor(executor,null);
    	}else{
    		task.execute(new Void[0]);
    	}
    }

}
