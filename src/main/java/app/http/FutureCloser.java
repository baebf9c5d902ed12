/*
 * Cancels a connection's task with interruption once its listener ends, so a task still waiting
 * for a request stops early.
 */
package app.http;

import java.util.concurrent.Future;

class FutureCloser implements CloseListener {

    final AcceptLoop acceptLoop;
    final Future future;

    FutureCloser(AcceptLoop acceptLoop, Future future) {
        this.acceptLoop = acceptLoop;
        this.future = future;
    }

    @Override
    public void onClose() {
        this.future.cancel(true);
    }
}
