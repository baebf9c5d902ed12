/*
 * Android service whose creation starts the shared AccountManagement and whose destruction shuts
 * it down; binding returns a binder holding only this service.
 */
package krc.iptv.auth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

@Deprecated
public class AccountService extends Service {
	private static AccountService instance;

	public AccountService() {
	}

	public ServiceBinder binder = new ServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AccountService.instance = this;
		// Creating the manager here starts its first token refresh immediately.
		AccountManagement.getInstance(this);
	}

	@Override
	public void onDestroy() {
		AccountManagement.getInstance(this).shutdown();
		AccountService.instance = null;
		super.onDestroy();
	}

	public static class ServiceBinder extends Binder {

		final AccountService service;

		public ServiceBinder(AccountService service) {
			this.service = service;
		}

	}
}
