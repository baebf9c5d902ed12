/*
 * Starts an embedded Apache FtpServer on a loopback port with the app's feedback account and
 * points FeedbackUploadTask at it, then fills the MENU form with one more question and a network
 * speed. While the server runs, the uploaded file holds the checked questions, the speed and the
 * current channel, the local copy is deleted and a thank-you dialog shows for about three seconds.
 * With the server stopped, the same form leaves the file on local storage and no dialog appears.
 */
package hundred.app.cloudtvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.cloudtvbox.lvideo.R;
import hundred.app.cloudtvbox.callback.FeedbackUploadTask;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppStart;

/** Feedback: the MENU form, the FTP upload and the thank-you dialog. */
public class FeedbackTest extends MainScreenTest {

	void fillForm() {
		// The expected file lists questions 0 and 2, so item 0 is already checked when item 2 is
		// clicked; confirming opens the speed list, where item 1 is picked.
		key(KeyEvent.KEYCODE_MENU);
		AlertDialog questions = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(questions).clickOnItem(2);
		questions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHost.idle();
	}

	@Test
	public void feedbackIsUploadedDeletedAndThankedOrKeptWhenTheServerIsDown() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 picks a free port; the one in use is read back from the listener after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(activity.getString(R.string.feedback_user));
		user.setPassword(activity.getString(R.string.feedback_password));
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer ftp = factory.createServer();
		ftp.start();
		FeedbackUploadTask.host = "127.0.0.1";
		FeedbackUploadTask.port = ((DefaultFtpServer) ftp).getListener("default").getPort();

		fillForm();
		// The host is run in steps until the thank-you dialog is showing.
		waitFor(() -> activity.thankDialog != null && activity.thankDialog.isShowing());
		File[] uploaded = new File(home, "feedback").listFiles();
		assertEquals(1, uploaded.length);
		String[] questions = activity.getResources().getStringArray(R.array.question_array);
		String[] speeds = activity.getResources().getStringArray(R.array.network_speeds);
		// Lines in order: the checked questions, the chosen speed, then the name of the current
		// channel.
		assertEquals(List.of(questions[0], questions[2], speeds[1], "101 綜合台"), Files.readAllLines(uploaded[0].toPath()));
		File local = new File(Environment.getExternalStorageDirectory(), "feedback");
		assertEquals(0, local.listFiles().length);
		// After three more seconds the dialog reference is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(activity.thankDialog);

		ftp.stop();
		fillForm();
		// After 1.5 s of host time with the server stopped, there is no dialog and the local file
		// is kept.
		AppStart.runHost(1500);
		assertNull(activity.thankDialog);
		assertEquals(1, local.listFiles().length);
		// The second form clicked item 2 again, so the flags now have question 0 on and question 2
		// off.
		assertTrue(activity.flags[0] && !activity.flags[2]);
	}
}
