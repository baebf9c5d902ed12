/*
 * Stand-in for the stream server, on 127.0.0.1 only. It answers the proxy's GET (request header
 * Transport: RTP/UDT/UDP;unicast;client_port=0) with 200 and Transport: RTP/UDT/UDP;unicast;server_port=N,
 * then speaks the UDT-style exchange with krc.transport's client on UDP port N: it answers the
 * handshake, sends the channel as data packets (the bytes of stubs/data/stream.ts, repeated, as a
 * live stream), answers ACKs with ACK-2, resends what is NAKed and stops on the client's Shutdown.
 * A test's own call may make it drop or repeat some datagrams.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import krc.packet.Ack2Packet;
import krc.packet.AckPacket;
import krc.packet.ControlPacket;
import krc.packet.DataPacket;
import krc.packet.Handshake;
import krc.packet.NakPacket;

public class StreamStub {

	/** The first data sequence number that the stand-in announces in its handshake */
	public static final int INITIAL_SEQ = 100;

	public final byte[] content;
	private final HttpServer http;
	/** Every dropEvery-th data packet is left out the first time it is sent (0: none) */
	public volatile int dropEvery;
	/** Every repeatEvery-th data packet is sent twice (0: none) */
	public volatile int repeatEvery;
	/** The number of ACK-2 packets sent, over all sessions */
	public volatile int ack2Count;

	public StreamStub() throws IOException {
		content = Files.readAllBytes(Paths.get("stubs/data/stream.ts"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/live/", this::live);
		http.start();
	}

	/** The first length bytes that a session streams */
	public byte[] expected(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = content[i % content.length];
		}
		return bytes;
	}

	public String url(int channelId) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/live/" + channelId;
	}

	/** The address of a path that the stand-in refuses with 404 */
	public String missingUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/none";
	}

	public void stop() {
		http.stop(0);
	}

	private void live(HttpExchange exchange) throws IOException {
		String transport = String.valueOf(exchange.getRequestHeaders().getFirst("Transport"));
		if (!transport.startsWith("RTP/UDT/UDP")) {
			BackendStub.send(exchange, 400, null);
			return;
		}
		Session session = new Session();
		session.start();
		exchange.getResponseHeaders().set("Transport", "RTP/UDT/UDP;unicast;server_port=" + session.socket.getLocalPort());
		BackendStub.send(exchange, 200, null);
	}

	private class Session extends Thread {

		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		/** Data packets sent and not yet acknowledged, for resending */
		final Map<Integer, byte[]> sent = new ConcurrentHashMap<>();
		volatile boolean running = true;
		volatile SocketAddress peer;
		volatile int payloadSize;

		Session() throws IOException {
			super("StreamStub#Session");
			socket.setSoTimeout(100);
		}

		@Override
		public void run() {
			byte[] buffer = new byte[2048];
			long lastHeard = System.currentTimeMillis();
			Thread sender = null;
			while (running && System.currentTimeMillis() - lastHeard < 10000) {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(datagram);
				} catch (SocketTimeoutException e) {
					continue;
				} catch (IOException e) {
					break;
				}
				lastHeard = System.currentTimeMillis();
				byte[] data = datagram.getData();
				switch (ControlPacket.readType(data)) {
				case 0:
					handshake(data, datagram.getSocketAddress());
					if (sender == null) {
						sender = new Thread(this::stream, "StreamStub#Sender");
						sender.start();
					}
					break;
				case 2:
					Ack2Packet ack2 = new Ack2Packet(new byte[16]);
					ack2.setSeqNumber(AckPacket.readSeqNumber(data));
					send(ack2.getData(), 16);
					ack2Count++;
					int acked = AckPacket.readAckSequenceNumber(data);
					sent.keySet().removeIf(seq -> seq < acked);
					break;
				case 3:
					for (int seq : NakPacket.readLossList(data, 0, datagram.getLength())) {
						byte[] packet = sent.get(seq);
						if (packet != null) {
							send(packet, packet.length);
						}
					}
					break;
				case 5:
					running = false;
					break;
				default:
					break;
				}
			}
			running = false;
			socket.close();
		}

		void handshake(byte[] request, SocketAddress from) {
			peer = from;
			payloadSize = Math.min(Handshake.readMss(request), 1458) - 16;
			Handshake response = new Handshake();
			response.setType(0);
			response.setVersion(4);
			response.setInitSeq(INITIAL_SEQ);
			response.setMss(payloadSize + 16);
			// The client's flow window is echoed back but never limits sending. The sender keeps
			// its fixed rate however many packets are unacknowledged, unlike UDT.
			response.setFlowWindow(Handshake.readFlowWindow(request));
			response.setConnType(-1);
			response.setSocketId(1);
			response.setPeerIp(new byte[16]);
			send(response.getData(), response.getLength());
		}

		/** Sends the content as a live stream: four packets every 10 ms */
		void stream() {
			int seq = INITIAL_SEQ;
			int position = 0;
			long start = System.currentTimeMillis();
			try {
				Thread.sleep(200);
				while (running) {
					for (int i = 0; i < 4; i++, seq++) {
						DataPacket packet = new DataPacket(new byte[payloadSize + 16]);
						packet.setSeqNumber(seq);
						packet.setTimestamp((int) (System.currentTimeMillis() - start));
						byte[] payload = new byte[payloadSize];
						for (int b = 0; b < payloadSize; b++, position = (position + 1) % content.length) {
							payload[b] = content[position];
						}
						packet.setPayload(payload, 0, payloadSize);
						sent.put(seq, packet.getData());
						if (dropEvery == 0 || seq % dropEvery != 0) {
							send(packet.getData(), packet.getLength());
						}
						if (repeatEvery > 0 && seq % repeatEvery == 0) {
							send(packet.getData(), packet.getLength());
						}
					}
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				running = false;
			}
		}

		void send(byte[] data, int length) {
			try {
				socket.send(new DatagramPacket(data, length, peer));
			} catch (IOException e) {
				running = false;
			}
		}
	}
}
