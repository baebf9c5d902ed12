/*
 * Runs on the server's accept thread. For each accepted socket, it starts a RequestListener to
 * parse requests and submits a ConnectionTask to the executor to answer them. The listener's close
 * callback cancels that task's future.
 */
package app.http;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;

class AcceptLoop implements Runnable {

    final HttpServer server;

    AcceptLoop(HttpServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        if (HttpServer.logger.isLoggable(Level.INFO)) {
            HttpServer.logger.log(Level.INFO, String.format("HttpServer started: %s", this.server.serverSocket.getLocalSocketAddress()));
        }

        // stop clears running and closes the server socket, so a blocked accept throws and the
        // loop then sees the flag.
        while (this.server.running) {
            Socket socket;
            try {
                socket = this.server.serverSocket.accept();
                if (HttpServer.logger.isLoggable(Level.INFO)) {
                    HttpServer.logger.log(Level.INFO, String.format("New connection accepted: %s", socket));
                }
            } catch (IOException e) {
                HttpServer.logger.log(Level.FINE, "Error encountered when accepting socket.", e);
                continue;
            }

            try {
                RequestListener listener = new RequestListener(socket);
                Future future = this.server.executor.submit(new ConnectionTask(this, listener, socket));
                // The close listener is set before start, so even a listener that ends at once
                // still cancels the task.
                listener.setCloseListener(new FutureCloser(this, future));
                listener.start();
            } catch (RejectedExecutionException e) {
                try {
                    socket.close();
                } catch (IOException ex) {
                }
            }
        }
        HttpServer.logger.log(Level.INFO, String.format("HttpServer(%s:%s) finished.", this.server.host, this.server.port));
    }
}
