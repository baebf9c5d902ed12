package krc.timer;

/**
 * 定时循环触发任务。具体执行代码在onTick()中。
 * 代表一个后台长时间运行的任务，需要使用者自行维护对象的创建，启动，终止。
 */
public abstract class PeriodicTask {
	/** 任务下一次执行的时间，毫秒 */
	long nextRun;
	/** 任务运行状态 */
	boolean running = true;

	/** 线程名称 */
	private String threadName = PeriodicTask.class.getName();

	/**
	 * Milliseconds slept once before the first onTick(); zero or negative skips the wait.
	 */
	final long delay; //initial delay (before first tick)
	/** 任务管理的线程对象 */
	private Thread worker;
	/** 定时周期（毫秒）*/
	long period;

	/**
	 * 构造计时器实例
	 * @param delay Time to wait before the job is to be executed,in milliseconds.
	 * @param period Time in milliseconds between successive task executions.
	 */
	public PeriodicTask(long delay, long period) {
		this.delay = delay;
		this.period = period;
	}

	/**
	 * 设置计时器周期
	 * @param period Time in milliseconds between successive task executions.
	 */
	public void setPeriod(long period) {
		// Moves the pending run by the difference between the new and old period, so the current
		// wait shrinks or grows at once instead of only after the next tick.
		nextRun -= this.period;
		nextRun += period;

		this.period = period;
	}

	/**
	 * 设置线程名称
	 * @param name name of adjusting thread
	 */
	public void setName(String name) {
		this.threadName = name;
	}

	/**
	 * 开始执行计时器任务
	 */
	public void start() {
		// Each call creates a new thread; worker then refers only to the latest one, and stop()
		// interrupts only that one.
		worker = new Thread(new TaskRunner(this));
		worker.setName(this.threadName);
		worker.start();
	}

	/**
	 * 重置下次执行时间为当前时间+计时器周期
	 */
	public void reset() {
		// Takes effect only if the runner has not yet recomputed nextRun after the current tick.
		nextRun = System.currentTimeMillis() + period;
	}

	/**
	 * 计时器任务触发执行
	 */
	public abstract void onTick();

	/**
	 * 终止计时器
	 */
	public void stop() {
		// Clearing the flag ends the loop after the current tick; the interrupt wakes a sleeping
		// runner, which then exits through the caught InterruptedException.
		running = false;
		worker.interrupt();
	}
}
