/*
 * Thread body of PeriodicTask: after the initial delay it calls onTick every period; a period of
 * zero or less gives one tick, and stop's interrupt ends it quietly.
 */
package krc.timer;

/**
 * 计时器线程实现
 */
class TaskRunner implements Runnable {
	final PeriodicTask task;

	TaskRunner(PeriodicTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			if (task.delay > 0) {
				Thread.sleep(task.delay);
			}

			task.nextRun = System.currentTimeMillis() + task.period;

			while (task.running) {
				task.onTick();
				if (task.period > 0) {
					// Re-reading nextRun after each sleep lets setPeriod or reset move the
					// deadline later mid-wait.
					for (long t = System.currentTimeMillis(); task.nextRun > t; t = System.currentTimeMillis()) {
						Thread.sleep(task.nextRun - t);
					}

					task.nextRun = System.currentTimeMillis() + task.period;
				} else
					break;
			}
		} catch (InterruptedException e) {
		}
	}
}
