/*
 * Serves one connection. It takes the first request the listener parses and runs every registered
 * handler on it with one shared response. It then closes the socket, which also ends the listener.
 */
package app.http;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class ConnectionTask implements Runnable {

    final AcceptLoop acceptLoop;
    final RequestListener listener;
    final Socket socket;

    ConnectionTask(AcceptLoop acceptLoop, RequestListener listener, Socket socket) {
        this.acceptLoop = acceptLoop;
        this.listener = listener;
        this.socket = socket;
    }

    /**
     * 处理浏览器的response。
     */
    @Override
    public void run() {
        try {
            // Waits up to 30 seconds; null means a timeout or an interrupt from FutureCloser's
            // cancel.
            HttpRequest request = this.listener.pollRequest(30000);
            if (request == null) {
                // 超时：不发送任何响应
            } else {
                HttpResponse response = new HttpResponse(socket);
                for (HttpHandler handler : (List<HttpHandler>) acceptLoop.server.handlers) {
                    handler.handle(request, response);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(HttpServer.class.getName()).log(Level.WARNING, null, e);
        } finally {
            // An interrupt does not unblock a socket read, so the close below is what ends the
            // listener's readLine.
            this.listener.interrupt();
            if (this.socket != null) {
                try {
                    this.socket.close(); // force close
                } catch (IOException e) {
                }
            }
        }
    }
}
