/*
 * Runs a ProxyServer on port 18128 over the StreamStub source. Tests reach it in three ways:
 * through LocalUrlRelay's local URL, through raw sockets speaking HTTP/1.1 or HTTP/1.0, and by
 * calling StreamProxyHandler directly. Received bytes are compared with StreamStub.expected, so
 * any loss, duplicate or reordering in the datagram transport shows as a mismatch. A last test
 * opens a Channel straight to the stub's server port. The server and the stub are shared by all
 * tests and stopped once at the end.
 */
package krc.streamproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import app.http.HttpRequest;
import app.http.HttpResponse;
import krc.transport.Channel;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StreamStub;

/** The stream proxy: relay, proxy server and the UDT-style receiver under it. */
public class StreamProxyTest {

	/**
	 * Shared by all tests. Tests that set its drop and repeat counts reset them in finally, so
	 * later tests get every datagram exactly once.
	 */
	static StreamStub stream;
	static ProxyServer proxy;

	@BeforeClass
	public static void start() throws Exception {
		stream = new StreamStub();
		proxy = new ProxyServer(null, 18128, 1024 * 1024, null, 4 * 1024 * 1024L, 3000L, 1024 * 1024L);
	}

	@AfterClass
	public static void stop() {
		proxy.shutdown();
		stream.stop();
	}

	/** The proxy's status line for a GET of url */
	static String statusLine(String url) throws Exception {
		// Opens a new connection for each call and reads only the first response line; the body is
		// never read.
		try (Socket socket = new Socket("127.0.0.1", 18128)) {
			socket.getOutputStream().write(("GET " + url + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes());
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		}
	}

	@Test(timeout = 60000)
	public void relayReturnsTheStreamInOrderAcrossLostAndRepeatedDatagrams() throws Exception {
		// Every 13th datagram is dropped and every 7th repeated. The receiver must recover the
		// gaps and skip the duplicates to return 300000 bytes in order.
		stream.dropEvery = 13;
		stream.repeatEvery = 7;
		try {
			LocalUrlRelay relay = new LocalUrlRelay("127.0.0.1", 18128, new URL(stream.url(101)));
			HttpURLConnection connection = (HttpURLConnection) new URL(relay.getLocalUrl()).openConnection();
			connection.setReadTimeout(20000);
			// An HTTP/1.1 client gets the body with chunked transfer encoding.
			assertEquals("chunked", connection.getHeaderField("Transfer-Encoding"));
			byte[] received = new byte[300000];
			new DataInputStream(connection.getInputStream()).readFully(received);
			connection.disconnect();
			assertArrayEquals(stream.expected(received.length), received);
		} finally {
			stream.dropEvery = 0;
			stream.repeatEvery = 0;
		}
	}

	/** The header of an HTTP/1.0 GET of url from the server on port, and the body's first bytes */
	static String getHttp10(int port, String url, byte[] body) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(20000);
			socket.getOutputStream().write(("GET " + url + " HTTP/1.0\r\n\r\n").getBytes());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			StringBuilder header = new StringBuilder();
			// Reads one byte at a time up to the blank line that ends the header, so no body byte
			// is consumed with it. readFully then fills body exactly.
			while (header.indexOf("\r\n\r\n") < 0) {
				header.append((char) in.readByte());
			}
			in.readFully(body);
			return header.toString();
		}
	}

	@Test(timeout = 60000)
	public void http10ClientsGetTheStreamUnchunkedAlsoFromAServerGivingAPortRange() throws Exception {
		HttpServer ranged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This server passes the client's Transport header on to the stub and takes the
		// server_port the stub gives. It answers with that port written as the range
		// port-(port+1), so the proxy must work from the first port of a range.
		ranged.createContext("/", exchange -> {
			HttpURLConnection live = (HttpURLConnection) new URL(stream.url(101)).openConnection();
			live.setRequestProperty("Transport", exchange.getRequestHeaders().getFirst("Transport"));
			int port = Integer.parseInt(live.getHeaderField("Transport").replaceAll(".*server_port=", ""));
			exchange.getResponseHeaders().set("Transport", "RTP/UDT/UDP;unicast;server_port=" + port + "-" + (port + 1));
			// A length of -1 sends the headers only, with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		ranged.start();
		try {
			byte[] body = new byte[50000];
			String header = getHttp10(18128, "http://127.0.0.1:" + ranged.getAddress().getPort() + "/live/101", body);
			// The proxy answers HTTP/1.1 200 even to an HTTP/1.0 request, but without chunked
			// encoding.
			assertTrue(header, header.startsWith("HTTP/1.1 200 OK\r\n"));
			assertFalse(header, header.contains("chunked"));
			assertArrayEquals(stream.expected(body.length), body);

			LocalUrlRelay relay = new LocalUrlRelay("127.0.0.1", 18128, new URL(stream.url(101)));
			// The relay's local URL ends in its port. The same HTTP/1.0 check is then made against
			// the relay itself.
			header = getHttp10(Integer.parseInt(relay.getLocalUrl().replaceAll(".*:", "")), "/", body);
			assertFalse(header, header.contains("chunked"));
			assertArrayEquals(stream.expected(body.length), body);
		} finally {
			ranged.stop(0);
		}
	}

	@Test
	public void proxyPassesOnRefusalsAndAnswers500WhenTheStreamCannotOpen() throws Exception {
		// A refusal from upstream is passed on as the same status.
		assertEquals("HTTP/1.1 404 Not Found", statusLine(stream.missingUrl()));
		// Binding port 0 and closing at once gives a port with nothing listening, so the proxy
		// cannot open the stream and answers 500.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals("HTTP/1.1 500 Internal Server Error", statusLine("http://127.0.0.1:" + closed.getLocalPort() + "/live/1"));
	}

	@Test
	public void badRequestLineIsAnswered400() throws Exception {
		// A connected socket pair lets the handler write a real response on accepted while the
		// test reads it from client.
		try (ServerSocket server = new ServerSocket(0);
				Socket client = new Socket("127.0.0.1", server.getLocalPort());
				Socket accepted = server.accept()) {
			HttpRequest request = new HttpRequest();
			request.setRequestLine("POST /live/1 HTTP/1.1");
			// Only a GET is served, so a POST request line is answered 400. Shutting down output
			// ends the stream, so readLine cannot block.
			new StreamProxyHandler(0, null, 1024, 1000, 100).handle(request, new HttpResponse(accepted) {
			});
			accepted.shutdownOutput();
			assertEquals("HTTP/1.1 400 Bad request", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
		}
	}

	@Test(timeout = 60000)
	public void ack2AnswersUpdateTheRoundTripTime() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(stream.url(101)).openConnection();
		// client_port=0 asks the stub for a datagram session. Its reply carries server_port=, a
		// key of 12 characters, and the port's digits follow it.
		connection.setRequestProperty("Transport", "RTP/UDT/UDP;unicast;client_port=0");
		String transport = connection.getHeaderField("Transport");
		int port = Integer.parseInt(transport.substring(transport.indexOf("server_port=") + 12));
		// The Channel is built straight on that port, with no proxy in between.
		Channel channel = new Channel(InetAddress.getByName("127.0.0.1"), port, null, 0, 0, 1, 1024 * 1024, 1458);
		try {
			byte[] received = new byte[100000];
			new DataInputStream(channel.getInputStream()).readFully(received);
			assertArrayEquals(stream.expected(received.length), received);
			// After the data has arrived, this waits up to 50 rounds of 20 ms (1 s) for the stub's
			// ACK2 count to rise. The channel's RTT must then read below 100.
			int before = stream.ack2Count;
			for (int i = 0; i < 50 && stream.ack2Count == before; i++) {
				Thread.sleep(20);
			}
			assertTrue(stream.ack2Count > before);
			assertTrue(channel.getContext().getRtt() < 100);
		} finally {
			// shutdown sits in finally, so a failed check does not leave the channel running.
			channel.shutdown();
		}
	}
}
