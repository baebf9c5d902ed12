/*
 * Starts an HttpServer on a loopback port the system picks, writes raw request bytes over a plain
 * socket and checks what the registered handler was given. The first test puts a line that is not
 * a request line first, uses a lowercase method and sends a header with no value. The second holds
 * the handler on two latches so a second request reaches the same socket while the first is still
 * being handled, then checks that the handler recorded the first request only, with its own
 * values.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The proxy's HTTP front: request line and header parsing, handed to every handler. */
public class RequestListenerTest {

	@Test
	public void requestLineAndHeadersAreParsedAfterIgnoredLines() throws Exception {
		List<HttpRequest> requests = new ArrayList<>();
		// Port 0 lets the system choose a free port, which getPort then reports for the client
		// socket.
		HttpServer server = new HttpServer("127.0.0.1", 0);
		server.addHandler((request, response) -> {
			requests.add(request);
			response.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes());
			response.getOutputStream().flush();
		}, "/");
		server.start();
		try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
			// "hello" comes before the request line and is expected to be skipped, while the
			// lowercase "get" line is kept as the request line.
			socket.getOutputStream().write("hello\r\nget http://x/a HTTP/1.0\r\nRange: bytes=1-\r\nX-Empty:\r\n\r\n".getBytes());
			assertEquals("HTTP/1.1 204 No Content", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		} finally {
			server.stopNow();
		}
		assertEquals(1, requests.size());
		assertEquals("get http://x/a HTTP/1.0", requests.get(0).getRequestLine());
		assertEquals("bytes=1-", requests.get(0).getHeader("Range"));
		// A header with nothing after the colon is expected to read back as an empty string.
		assertEquals("", requests.get(0).getHeader("X-Empty"));
	}

	@Test
	public void serverListensOnItsHostAndASecondRequestLeavesTheFirstAsItWas() throws Exception {
		CountDownLatch handling = new CountDownLatch(1);
		CountDownLatch secondSent = new CountDownLatch(1);
		List<String> seen = new ArrayList<>();
		HttpServer server = new HttpServer("127.0.0.1", 0);
		server.addHandler((request, response) -> {
			handling.countDown();
			try {
				secondSent.await();
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			seen.add(request.getRequestLine() + " " + request.getHeader("Range"));
			response.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes());
			response.getOutputStream().flush();
		}, "/");
		server.start();
		try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
			assertTrue(server.serverSocket.getInetAddress().isLoopbackAddress());
			socket.getOutputStream().write("GET /a HTTP/1.1\r\nRange: bytes=1-\r\n\r\n".getBytes());
			// Waiting until the handler has started on the first request makes the second request
			// overlap it.
			handling.await();
			socket.getOutputStream().write("GET /b HTTP/1.1\r\nRange: bytes=9-\r\n\r\n".getBytes());
			secondSent.countDown();
			assertEquals("HTTP/1.1 204 No Content", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		} finally {
			server.stopNow();
		}
		// One entry only, carrying bytes=1-, although a second request with bytes=9- arrived while
		// the handler waited.
		assertEquals(List.of("GET /a HTTP/1.1 bytes=1-"), seen);
	}
}
