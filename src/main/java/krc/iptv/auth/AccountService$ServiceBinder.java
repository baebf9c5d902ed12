package krc.iptv.auth;

import android.os.Binder;

public class AccountService$ServiceBinder extends Binder {

	/**
	 * Gives bound clients a route back to the running service.
	 */
	final AccountService service;

	public AccountService$ServiceBinder(AccountService service) {
		this.service = service;
	}

}
