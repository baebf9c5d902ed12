/*
 * Re-arms itself for 30 seconds before reporting a stall to the StallListener, so reports repeat
 * every 30 seconds until cancelTimeout or release removes the task.
 */
package hundred.app.cloudtvbox.util;

class TimeoutTask implements Runnable {
    final MediaPlayerHandler owner;

    TimeoutTask(MediaPlayerHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scheduleTimeout(30000L);
        if (owner.stallListener != null) {
            owner.stallListener.onTimeout();
        }
    }
}
