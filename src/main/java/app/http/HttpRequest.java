/*
 * One parsed request: the matched request line plus headers keyed by name exactly as sent.
 */
package app.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    private String requestLine;
    /**
     * Lookups are case-sensitive, and a repeated header keeps its last value.
     */
    Map headers = new HashMap();

    public HttpRequest() {

    }

    public String getRequestLine() {
        return this.requestLine;
    }

    public void setRequestLine(String requestLine) {
        this.requestLine = requestLine;
    }

    public String getHeader(String key) {
        return (String) this.headers.get(key);
    }
}
