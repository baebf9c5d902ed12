/*
 * Reads one connection's requests on its own thread and hands each complete one to the waiting
 * ConnectionTask through a one-slot queue. A small state machine looks for a GET request line,
 * then collects headers until a blank line. When the stream ends or fails, the close listener
 * runs, which cancels the connection's task.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 负责每次连接的http请求监听。
 */
public class RequestListener extends Thread {

    private final static Logger logger = Logger.getLogger(RequestListener.class.getName());
    /**
     * offer never blocks: if the slot still holds a request, the new one is not queued.
     */
    private final BlockingQueue queue = new ArrayBlockingQueue(1);
    private final Socket socket;
    private CloseListener closeListener;

    protected RequestListener(Socket socket) {
        this.socket = socket;
        this.setName("HttpListener");
    }

    /**
     *
     * @param timeout 超时时间
     * @return 返回Request.如果超时，则为null
     */
    public HttpRequest pollRequest(long timeout) {
        HttpRequest request;
        try {
            // Returns null after timeout milliseconds; on interrupt it also returns null and
            // restores the flag.
            request = (HttpRequest) queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            request = null;
            Thread.currentThread().interrupt();
        }
        return request;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * 不断读取http请求数据，解析http url及其http头。
     * 当前不支持http body内容的提取。只支持GET请求
     */
    @Override
    public void run() {
        String socketString = this.socket.toString();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "utf-8"));
            // Matches for example "GET /index HTTP/1.1" in any letter case; other methods and
            // versions never leave state 0.
            Pattern requestPattern = Pattern.compile("GET .* HTTP/(1\\.1|1\\.0)", Pattern.CASE_INSENSITIVE);
            // Splits at the first colon: "Accept:  text/html" gives the name Accept and the value
            // text/html, with the leading spaces dropped.
            Pattern headerPattern = Pattern.compile("([^:]*):[ ]*(.*)", Pattern.CASE_INSENSITIVE);
            // State 0 skips lines, blank ones included, until a request line matches; state 1
            // stores headers until the blank line.
            int state = 0;
            HttpRequest request = new HttpRequest();
            while (true) {
                String line = reader.readLine();// line==null: socket closed. line.length()==0: "\r\n"(request ended)
                if (line == null) {
                    break;
                }
                if (state == 0) {
                    Matcher matcher = requestPattern.matcher(line);
                    if (matcher.matches()) {
                        request.setRequestLine(line);
                        state = 1;
                    }
                } else if (line.length() > 0) {
                    Matcher matcher = headerPattern.matcher(line);
                    if (matcher.matches()) {
                        request.headers.put(matcher.group(1), matcher.group(2));
                    }
                } else {
                    // A new request object takes the next request, so the one handed over stays as it is.
                    queue.offer(request);
                    request = new HttpRequest();
                    state = 0;
                }
            }
        } catch (IOException e) {
        } finally {
            if (this.closeListener != null) {
                this.closeListener.onClose();
            }
        }
        logger.log(Level.INFO, String.format("HttpListener[%s] closed.", socketString));
    }
}
