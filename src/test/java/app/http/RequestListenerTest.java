package app.http;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The proxy's HTTP front: request line and header parsing, handed to every handler. */
public class RequestListenerTest {

	@Test
	public void requestLineAndHeadersAreParsedAfterIgnoredLines() throws Exception {
		List<HttpRequest> requests = new ArrayList<>();
		HttpServer server = new HttpServer("127.0.0.1", 0);
		server.addHandler((request, response) -> {
			requests.add(request);
			response.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes());
			response.getOutputStream().flush();
		}, "/");
		server.start();
		try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
			socket.getOutputStream().write("hello\r\nget http://x/a HTTP/1.0\r\nRange: bytes=1-\r\nX-Empty:\r\n\r\n".getBytes());
			assertEquals("HTTP/1.1 204 No Content", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		} finally {
			server.stopNow();
		}
		assertEquals(1, requests.size());
		assertEquals("get http://x/a HTTP/1.0", requests.get(0).getRequestLine());
		assertEquals("bytes=1-", requests.get(0).getHeader("Range"));
		assertEquals("", requests.get(0).getHeader("X-Empty"));
	}
}
