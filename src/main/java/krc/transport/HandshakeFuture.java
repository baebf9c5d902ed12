package krc.transport;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * LIghtweight java's Future's implementation oriented to perform connection
 * handshake aynsrchronously
 *
 */
class HandshakeFuture implements Future {

    final ClientHandshake handshake;

    /**
     * Create future handshake object
     *
     * @param handshake internal handshake hendler
     */
    HandshakeFuture(ClientHandshake handshake) {
        this.handshake = handshake;
    }

    /**
     * Await handshake operation with default timeout value of 30000 ms
     *
     * @return handshake connection context
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public ConnectionContext awaitDefault() throws InterruptedException, ExecutionException {

        try {
            // The timeout is wrapped in ExecutionException so get() keeps the Future signature
            // without TimeoutException.
            return awaitResult(30000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            throw new ExecutionException(ex);
        }
    }

    /**
     * Await handshake operation
     *
     * @param timeout timeout value
     * @param unit timeout unit of measurement
     * @return connection context
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws TimeoutException
     */
    public ConnectionContext awaitResult(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {

        try {
            // Converts to milliseconds with truncation: 500 microseconds becomes 0 ms.
            handshake.awaitHandshake(TimeUnit.MILLISECONDS.convert(timeout, unit));
        } catch (IOException ex) {
            // An IOException comes from sending a handshake packet.
            throw new ExecutionException(ex);
        }

        // Null if the wait ended through cancellation before any handshake reply.
        return handshake.context;
    }

    /**
     * Cancel handshake operation
     *
     * @param mayInterruptIfRunning no influence
     * @return always true
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Too late to cancel once connected: the flag stays false, so isCancelled reports false
        // although true is returned.
        if (!handshake.connected) {
            handshake.cancelled = true;
        }

        return true;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return this.awaitDefault();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.awaitResult(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return handshake.cancelled;
    }

    @Override
    public boolean isDone() {
        // Also true after a cancelled wait has ended, since the wait sets connected on exit.
        return handshake.connected;
    }
}
