/*
 * Owns the listening socket, the accept thread, the handler list and a cached thread pool. start
 * binds the socket and launches an AcceptLoop, which reads running, serverSocket, handlers and
 * executor directly. Every request goes to all handlers in the order they were added.
 */
package app.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * 应用层负责处理http连接请求，并且转发http请求以及响应数据。
 */
public class HttpServer {

    final static Logger logger = Logger.getLogger(HttpServer.class.getName());
    ServerSocket serverSocket;
    String host;
    int port;
    private Thread acceptThread;
    final List handlers = new ArrayList();
    final ExecutorService executor = Executors.newCachedThreadPool();
    boolean running = true;

    public HttpServer() {
        this(null, 0);
    }

    public HttpServer(String host, int port) {
        if (host == null) {
            this.host = "0.0.0.0";
        } else {
            this.host = host;
        }
        this.port = port;
    }

    public void start() throws IOException {
        // The socket binds to the host and port it was given.
        this.serverSocket = new ServerSocket(this.port, 50, InetAddress.getByName(this.host));
        if (this.port == 0) {
            // Records the port the system picked, so getPort returns the real port after start.
            this.port = this.serverSocket.getLocalPort();
        }
        this.acceptThread = new Thread(new AcceptLoop(this), "HttpServer");
        this.acceptThread.start();
    }

    public void addHandler(HttpHandler handler, String... path) {
        this.handlers.add(handler);
    }

    /**
     * Needs start to have run first, since serverSocket and acceptThread are set there. force also
     * interrupts running tasks through shutdownNow; otherwise running tasks are left to finish.
     */
    public void stop(boolean force) {
        this.running = false;

        try {
            this.serverSocket.close();
        } catch (IOException e) {
        }

        if (force) {
            this.acceptThread.interrupt();
            this.executor.shutdownNow();
        } else {
            this.executor.shutdown();
        }
    }

    public void stopNow() {
        this.stop(true);
    }

    public int getPort() {
        return this.port;
    }

}
