package krc.streamproxy;

import static org.junit.Assert.assertArrayEquals;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StreamStub;

public class StreamProxyTest {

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

	static byte[] expected(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = stream.content[i % stream.content.length];
		}
		return bytes;
	}

	@Test
	public void relayReturnsTheStreamInOrder() throws Exception {
		LocalUrlRelay relay = new LocalUrlRelay("127.0.0.1", 18128, new URL(stream.url(101)));
		HttpURLConnection connection = (HttpURLConnection) new URL(relay.getLocalUrl()).openConnection();
		byte[] received = new byte[200000];
		new DataInputStream(connection.getInputStream()).readFully(received);
		connection.disconnect();
		assertArrayEquals(expected(received.length), received);
	}
}
