/*
 * Uploads one local file to a fixed FTP server in the background and tells an UploadListener when
 * it starts and finishes. onPreExecute and onPostExecute run on the UI thread. doInBackground
 * connects and logs in, then stores the file under /feedback and closes the session. The execute
 * arguments are the directory path first and the file name second. The result is true only when
 * storeFile reports the file stored.
 */
package hundred.app.cloudtvbox.callback;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;

public class FeedbackUploadTask extends AsyncTask<String, Void, Boolean> {

    /**
     * The FTP server that takes the feedback files
     */
    public static String host = "203.0.113.10";

    public static int port = 21;

    /**
     * May be null; both callbacks are skipped then.
     */
    private UploadListener listener;
    
    private String username;
    
    private String password;
          
    /**
     * Created fresh in connectToServer and then used by uploadFile, so uploadFile needs a
     * successful connect first.
     */
    private FTPClient ftpClient;
        
    public FeedbackUploadTask(UploadListener listener, String username, String password) {
        this.listener = listener;
        this.username = username;
        this.password = password;
    }

    private boolean connectToServer() {
    	boolean success = false;
    	ftpClient = new FTPClient();
		try {
			ftpClient.connect(host, port);			
			// The reply code checked below is the one this login leaves, so refused credentials
			// end in a disconnect and a false result.
			ftpClient.login(username, password); 
			// A reply code that is not a positive completion disconnects at once instead of leaving the
			// session open.
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
		        ftpClient.disconnect();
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
			ftpClient.makeDirectory("/feedback");
			ftpClient.changeWorkingDirectory("/feedback");
			ftpClient.setBufferSize(1024);       
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.enterLocalPassiveMode();          
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			 
			// The file is read from path plus separator plus filename, but stored on the server
			// under filename alone inside /feedback.
			File file = new File(path + File.separator + filename);
			FileInputStream fIn = new FileInputStream(file);
			try {
				// A store that the server refuses counts as a failed upload.
				success = ftpClient.storeFile(filename, fIn);
			} finally {
				fIn.close();
			}
			ftpClient.logout();
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O error, including a local file that can't be opened, drops the connection and
			// leaves the result false.
			try {
				ftpClient.disconnect();
			} catch (IOException ex) {
			}
		}		
		
		return success;
    }
    
	@Override
	protected Boolean doInBackground(String... params) {
		if (connectToServer()) {			
			Log.d("UploadFTPTask", "ftp connection success!");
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
