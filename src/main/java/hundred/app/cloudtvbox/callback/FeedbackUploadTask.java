package hundred.app.cloudtvbox.callback;

import a.a.a.a.a.h;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;

/**
 * Takes params[0] as the directory and params[1] as the file name; the result is true only when
 * connect and upload both succeed.
 */
public class FeedbackUploadTask extends AsyncTask<String, Void, Boolean> {

    private UploadListener listener;
    
    private String username;
    
    private String password;
          
    private a.a.a.a.a.b ftpClient;
        
    /**
     * Returns false on any socket or I/O failure, leaving ftpClient assigned but unusable for
     * upload.
     */
    private boolean connectToServer() {
    	boolean success = false;
    	ftpClient = new a.a.a.a.a.b();
		try {
			ftpClient.a("203.0.113.10", 21);			
			ftpClient.c(username, password); 
			// A reply code that fails the h.b check disconnects at once instead of leaving the
			// session open.
			if (!h.b(ftpClient.k()))
		        ftpClient.b();
			else
	    		success = true;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
		return success;
    }
    
    private boolean uploadFile(String path, String filename) {
    	boolean success = false;    	
		try {
			ftpClient.i("/feedback");
			ftpClient.g("/feedback");
			ftpClient.f(1024);       
			ftpClient.a("UTF-8");
			ftpClient.u();          
			ftpClient.e(2);
			 
			// Path and name are joined with the platform separator, e.g. "/sdcard" and "log.txt"
			// give "/sdcard/log.txt".
			File file = new File(path + File.separator + filename);
			FileInputStream fIn = new FileInputStream(file);
			ftpClient.a(filename, fIn);        		        		
			fIn.close();
			ftpClient.t();
			ftpClient.b();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		return success;
    }
    
	@Override
	protected Boolean doInBackground(String... params) {
		if (connectToServer()) {			
			Log.d("UploadFTPTask", "ftp connection success!");
			// Reaching params[1] requires at least two arguments to execute.
			return uploadFile(params[0], params[1]);
		}
		
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null)
			listener.onUploadFinished(result);
	}
	
	
	@Override
	protected void onPreExecute() {		
		super.onPreExecute();
		if (listener != null)
			listener.onUploadStarted();
	}

}
