package krc.timer;

/**
 * 调控器。用于对高频操作进行调节。tryAcquire()返回true时可进行操作
 */
public class Throttle {
	private long nextAllowed;
	private long interval;

	/**
	 * 设置调控器实例
	 * @param interval The interval after which a call is allowed, in milliseconds.
	 */
	public Throttle(long interval) {
		this.interval = interval;
		// The first tryAcquire() succeeds only after one full interval from construction, not
		// immediately.
		this.nextAllowed = System.currentTimeMillis() + interval;
	}

	/**
	 * 返回调控器的布尔值
	 * @return expression nextAllowed <= currentTimeMillis
	 */
	public boolean tryAcquire() {
		if (nextAllowed <= System.currentTimeMillis()) {
			// The next slot counts from the moment of success, not from the missed deadline, so
			// late calls never bunch up.
			nextAllowed = System.currentTimeMillis() + interval;
			return true;
		} else
			return false;
	}
}
