/*
 * Response side of one connection. Handlers write raw bytes to an 8192-byte buffered stream over
 * the socket, so data reaches the client only when the buffer fills or the stream is flushed.
 * Status and version are stored as given.
 */
package app.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class HttpResponse {

    private Socket socket;
    private OutputStream out;
    private int statusCode;
    private String statusText;
    private String version;

    protected HttpResponse(Socket socket) throws IOException {
        this.socket = socket;
        this.out = new BufferedOutputStream(socket.getOutputStream(), 8192);
    }

    public OutputStream getOutputStream() {
        return this.out;
    }

    public void setStatus(int statusCode, String statusText) {
        this.statusCode = statusCode;
        this.statusText = statusText;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
