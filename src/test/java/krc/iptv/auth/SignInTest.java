/*
 * Drives AccountManagement's sign-in through AppHost against a backend stub started with true.
 * Checks the token it gets, the fallback when the stored verification code is refused, the delays
 * it schedules after failures and successes, and how AccountService shuts the manager down. The
 * retry test swaps the manager's private scheduler by reflection for one that records each delay
 * and runs nothing, so no retry fires during the test.
 */
package krc.iptv.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import hundred.app.cloudtvbox.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Device sign-in: the token flow, its fallback, its retry delays and AccountService. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@BeforeClass
	public static void backend() throws Exception {
		AppHost.backend(true);
	}

	@After
	public void endProcess() throws Exception {
		AppHost.endProcess();
	}

	@Test
	public void deviceKeyAndCodeGiveTheStreamScope() throws Exception {
		// A device key and verification code produce a token with the stream scope and a future
		// expiry.
		AccessToken token = AppHost.token();
		assertTrue(token.getScope().contains("stream"));
		assertTrue(token.getExpiryDate().after(new Date()));
		assertNotNull(AccountManagement.getInstance(RuntimeEnvironment.getApplication()).getVerificationCode());
	}

	@Test
	public void refusedCodeFallsBackToClientCredentials() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The running manager is shut down, and the stored verification code is replaced with
		// 000000, before signing in again. The refused code still yields a non-empty token, but
		// without the stream scope.
		AccountManagement.getInstance(app).shutdown();
		app.getSharedPreferences("AccountManagement", Context.MODE_PRIVATE).edit().putString("verificationCode", "000000").commit();
		AccessToken token = AppHost.token();
		assertFalse(token.getToken().isEmpty());
		assertFalse(token.getScope().contains("stream"));
	}

	@Test
	public void failuresRetryWithBackoffAndSuccessWaitsForExpiry() throws Exception {
		AccountManagement account = AccountManagement.getInstance(RuntimeEnvironment.getApplication());
		AppHost.token();
		List<Long> delays = new ArrayList<>();
		Field scheduler = AccountManagement.class.getDeclaredField("scheduler");
		scheduler.setAccessible(true);
		// The subclass records each requested delay and returns null; nothing it is given runs.
		scheduler.set(account, new ScheduledThreadPoolExecutor(1) {
			@Override
			public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
				delays.add(delay);
				return null;
			}
		});
		AccountTokenListener listener = new AccountTokenListener(account);
		// Seven failures in a row give 1002, 2002 and so on up to 6002 ms, then 5002. The delay
		// grows by 1000 each time until the seventh, and state reads 3 afterwards.
		for (int i = 0; i < 7; i++) {
			listener.onFailure();
		}
		assertEquals(List.of(1002L, 2002L, 3002L, 4002L, 5002L, 6002L, 5002L), delays);
		assertEquals(3, account.state);

		delays.clear();
		// A token that expires 60000 ms ahead schedules the next run just before then, between
		// 59000 and 60000 ms. A failure after that starts again at 1002, so a success resets the
		// back-off.
		listener.onSuccess(new AccessToken("t", "stream", new Date(System.currentTimeMillis() + 60000)));
		listener.onFailure();
		assertTrue(delays.get(0) > 59000 && delays.get(0) <= 60000);
		assertEquals(1002L, (long) delays.get(1));
	}

	@Test
	public void accountServiceBindsAndShutsTheManagerDown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<AccountService> service = Robolectric.buildService(AccountService.class).create();
		AccountManagement account = AccountManagement.getInstance(app);
		// onBind returns a ServiceBinder whose service field is the service itself.
		AccountService.ServiceBinder binder = (AccountService.ServiceBinder) service.get().onBind(new Intent());
		assertSame(service.get(), binder.service);
		// Destroying the service shuts the manager down, and getAccessToken then throws
		// RuntimeException.
		service.destroy();
		try {
			account.getAccessToken();
			fail("a shut down manager gives no token");
		} catch (RuntimeException expected) {
		}
	}
}
