package app.http;

import java.io.IOException;

/**
 * 处理http连接
 */
public interface HttpHandler {

    /**
     * 拦截浏览器的请求,然后通过response的输出流向浏览器发送数据。
     * 服务器会把每个请求依次交给所有已注册的处理器。
     */
    void handle(HttpRequest request, HttpResponse response) throws IOException;
}
