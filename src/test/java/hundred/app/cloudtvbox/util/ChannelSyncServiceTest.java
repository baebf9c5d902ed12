/*
 * Starts SyncChannelListService the way the app does, and checks what a sync stores through
 * EpgManager and EpgDatabase, what it announces, and when it schedules the next run. syncNow
 * creates the service on first use and afterwards asks it for an immediate sync, then polls
 * isInitializing. nextSyncIn reads the delay of the main looper's next scheduled task, which is
 * how the tests see the refresh and retry intervals. Each test signs in through AppHost.token
 * first.
 */
package hundred.app.cloudtvbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

import hundred.app.cloudtvbox.AppHost;
import hundred.app.cloudtvbox.api.ApiClient;
import hundred.app.cloudtvbox.epg.EpgDatabase;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.model.Program;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendStub;

/** Channel list and guide sync, through SyncChannelListService as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSyncServiceTest {

	/**
	 * The shared stub backend. One test restarts it and stores the new stub here, so later tests
	 * use that one.
	 */
	static BackendStub backend;
	Application app;
	/**
	 * Created by the first syncNow in a test. endProcess calls onDestroy on it, so every test must
	 * sync at least once.
	 */
	SyncChannelListService service;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppHost.backend(false);
	}

	@Before
	public void signedIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHost.token();
	}

	@After
	public void endProcess() throws Exception {
		service.onDestroy();
		AppHost.endProcess();
	}

	/** Runs the main looper until the sync that the service has scheduled has finished. */
	void syncNow() throws InterruptedException {
		if (service == null) {
			service = Robolectric.buildService(SyncChannelListService.class).create().get();
		} else {
			service.scheduleImmediateSync();
		}
		// The first idle runs the looper work that starts the sync. The loop then sleeps 50 ms, up
		// to 200 times (10 s), while isInitializing holds, and a last idle delivers what the sync
		// posted.
		AppHost.idle();
		for (int i = 0; i < 200 && service.isInitializing(); i++) {
			Thread.sleep(50);
		}
		AppHost.idle();
	}

	long nextSyncIn() {
		// The time left until the next task, for example 43200000 for a task due in 12 hours.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void syncStoresGuideNotifiesAndSchedulesNextIn12Hours() throws Exception {
		syncNow();
		EpgManager epg = EpgManager.getInstance(app);
		// The stub serves seven channels. Channel 101 has eight programmes and channel 901 has
		// property type 16.
		assertEquals(7, epg.getChannels().size());
		assertEquals(16, epg.getChannel(901).getProperty().getType());
		List<Program> programs = epg.getPrograms(101);
		assertEquals(8, programs.size());
		assertEquals("早安新聞", programs.get(2).getName());
		assertEquals(100, service.getProgress());

		boolean refreshSent = false;
		// Any broadcast with the refresh action counts, wherever it falls among the sent intents.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			refreshSent |= "tv.app.jt.cloudtvbox.refreshchannellist".equals(intent.getAction());
		}
		assertTrue(refreshSent);
		assertEquals(Uri.parse("content://app.cloudtvbox.lvideo/channelList"),
				shadowOf(app.getContentResolver()).getNotifiedUris().get(0).uri);
		// 12 * 3600 * 1000 = 43200000 ms is the interval set after a successful sync.
		assertEquals(12 * 3600 * 1000L, nextSyncIn());
	}

	@Test
	public void leftChannelsAndOldProgrammesGoAndNotModifiedKeepsData() throws Exception {
		syncNow();
		SQLiteDatabase db = EpgDatabase.getInstance(app).getWritableDatabase();
		// A programme far in the past is added to 101 by hand. After the next sync, 101 again has
		// exactly its eight guide programmes, so the extra row is gone.
		EpgDatabase.getInstance(app).saveProgram(db, 101, 1, "2000-01-01 10:00", "舊節目", "0");
		db.close();
		backend.removeChannel(402);
		backend.withoutGuide = 201;
		syncNow();
		EpgManager epg = EpgManager.getInstance(app);
		assertNull(epg.getChannel(402));
		assertEquals(6, epg.getChannels().size());
		assertEquals(8, epg.getPrograms(101).size());

		long fetched = GlobalApplication.getLongPref("EPG_LAST_MODIFIED", -1);
		// Sleeping over a second lets the clock move on, so a later stored EPG_LAST_MODIFIED can
		// be told apart from the one read here. The third sync must not error, must raise that
		// value and must keep all six channels.
		Thread.sleep(1100);
		syncNow();
		assertFalse(service.isError());
		assertTrue(GlobalApplication.getLongPref("EPG_LAST_MODIFIED", -1) > fetched);
		assertEquals(6, epg.getChannels().size());
		assertEquals(12 * 3600 * 1000L, nextSyncIn());
		// The stub was changed in place, so it is restarted and the field is pointed at the new
		// one for later tests.
		backend = AppHost.restartBackend();
	}

	@Test
	public void failureRetriesIn30SecondsAndConnectivitySyncsAtOnce() throws Exception {
		ApiClient.baseUrl = "http://127.0.0.1:1";
		syncNow();
		assertTrue(service.isError());
		assertEquals(0, service.getProgress());
		// A failed sync sets isError, leaves progress at 0 and schedules a retry 30000 ms ahead
		// rather than 12 hours.
		assertEquals(30000L, nextSyncIn());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Running one task lets the connectivity broadcast be handled. The next task is then due
		// at once, a delay of 0.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(0L, nextSyncIn());
	}
}
