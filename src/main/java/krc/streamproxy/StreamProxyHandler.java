/*
 * Proxies one client request to a udp stream. The request line must carry an absolute URL, which
 * is requested over HTTP with a Transport header; the reply's server_port gives the remote udp
 * port for a Channel. Data read from the channel goes into a per-request memory or temp-file
 * buffer while an OutputWorker thread drains that buffer to the client. When the channel's stream
 * ends or fails, the finally block shuts the channel, disconnects, interrupts the worker and
 * closes the buffer. Upstream errors reach the client as bodiless responses with their status.
 */
package krc.streamproxy;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.buffer.FileBuffer;
import app.buffer.MemoryBuffer;
import app.buffer.StreamBuffer;
import app.http.HttpHandler;
import app.http.HttpRequest;
import app.http.HttpResponse;
import krc.transport.Channel;

/**
 * Handles each client request by opening a udp receiver for the requested
 * stream and relaying its data to the client.
 */
public class StreamProxyHandler implements HttpHandler  {
	
	/**
	 * Logger.
	 */
	static final Logger logger = Logger.getLogger(StreamProxyHandler.class.getName());

	/**
	 * Pattern for test valid request.
	 */
	private final Pattern requestPattern = Pattern.compile("GET (.*) HTTP/(1\\.1|1\\.0)", Pattern.CASE_INSENSITIVE);

	/**
	 * The directory to hold cache data for this proxy
	 */
	private final String bufferDir;

	/**
	 * The size of the proxy stream buffer.
	 */
	final long bufferSize;
	
	
	/**
	 * Read by OutputWorker: milliseconds since its last write after which it may drop buffered
	 * data.
	 */
	final long outputTimeout;
	
	
	/**
	 * Bytes OutputWorker skips per step when dropping; it stops once available data is at most
	 * bufferSize minus this.
	 */
	final long timeoutDropSize;
	
	
	/**
	 * Passed on to each Channel this handler opens.
	 */
	private final int bandwidth;

	/**
	 * Create new handler
	 * 
	 * @param bufferDir the directory to hold cache data for this proxy
	 * @param bufferSize size of the proxy stream buffer
	 */
	public StreamProxyHandler(int bandwidth, String bufferDir, 
						long bufferSize, long outputTimeout, long timeoutDropSize) {
		this.bandwidth = bandwidth;
		this.bufferDir = bufferDir;
		this.bufferSize = bufferSize;
		this.outputTimeout = outputTimeout;
		this.timeoutDropSize = timeoutDropSize;
		
		// Keeps OutputWorker's drop threshold bufferSize - timeoutDropSize positive; equal values
		// such as 100,000 and 100,000 are rejected.
		if(bufferSize <= timeoutDropSize) {
			throw new RuntimeException("bufferSize should be larger than timeoutDropSize");
		}
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response) throws IOException {
		HttpURLConnection connection = null;
		Channel receiver = null;
		OutputWorker outputWorker = null;
		
		logger.log(Level.INFO, "new connection accepted.");
		String requestLine = request.getRequestLine();
		logger.log(Level.INFO, requestLine);
		
		Matcher matcher = requestPattern.matcher(requestLine);
		if (matcher.matches()) {
			// Group 1 must be an absolute URL; a bare path such as /stream throws
			// MalformedURLException out of handle before any response is written.
			final URL url = new URL(matcher.group(1));
			int remotePort = 0;
			final StreamBuffer buffer;
			
			// With no buffer dir a MemoryBuffer is sized by bufferSize cast to int, so the size
			// must fit in an int; otherwise each request gets its own temp file in that dir.
			if (this.bufferDir == null) {
				buffer = new MemoryBuffer((int) this.bufferSize);
			} else {
				File tmpFile = File.createTempFile(
					"tmp_" + Integer.toString((int) (Math.random() * 10000)), 
					"", 
					new File(this.bufferDir)
				);
				
				buffer = new FileBuffer(tmpFile.getAbsolutePath(), this.bufferSize);
			}
			
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Transport", "RTP/UDT/UDP;unicast;client_port=0");
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(10000);

				
				// A non-200 reply is passed on as a status line with an empty body; the return
				// still runs the finally cleanup.
				if (connection.getResponseCode() != 200) {
					logger.log(Level.INFO, String.format(
						"Failed to get stream: %s. Server response: %s, message: %s",
							url,
							connection.getResponseCode(),
							connection.getResponseMessage())
					);
					
					response.setStatus(connection.getResponseCode(), connection.getResponseMessage());
					response.getOutputStream().write(String.format("HTTP/1.1 %s %s\r\n",
								connection.getResponseCode(), connection.getResponseMessage()).getBytes());
					response.getOutputStream().write("Content-Type: video/mp2t\r\n".getBytes());
					response.getOutputStream().write("Content-Length: 0\r\n".getBytes());
					response.getOutputStream().write("\r\n".getBytes());
					response.getOutputStream().flush();
					return;
				}
				
				String transport = connection.getHeaderField("Transport");
				if (transport == null) {
					throw new IOException("No Transport header");
				}
				// Example: a header ending in server_port=5000-5001 gives 5000. A Transport header
				// without this prefix leaves remotePort at 0.
				if (transport.startsWith("RTP/UDT/UDP")) {
					Matcher m = Pattern.compile(".*server_port=([\\d\\-]+).*").matcher(transport);
					if (m.matches()) {
						// of a port range such as 5000-5001, the first port
						remotePort = Integer.parseInt(m.group(1).split("-")[0]);
					} else {
						throw new IOException(String.format("Incorrect server port"));
					}
				}
				
				logger.log(Level.INFO, "Starting new udp receiver.");
				receiver = new Channel(
								InetAddress.getByName(url.getHost()),
                                remotePort, 
								null,
								0,
								0, 
								1, 
								this.bandwidth,
								1458
							);
				logger.log(Level.INFO, String.format("udp receiver started. Local port: %s, remote port: %s",
								receiver.getLocalPort(), remotePort));
				
				//Async worker sends buffered data to the client
				outputWorker = new OutputWorker(this, request, response, receiver, buffer);
				// Started before the copy loop so the client is served while udp data arrives;
				// both threads share the buffer.
				outputWorker.start();
				
				//Pipe one connection output to another...
				byte[] buff = new byte[8192];
				for (int c; (c = receiver.getInputStream().read(buff)) > -1;) {
					buffer.write(buff, 0, c, true);
				}

			} catch (IOException ex) {
				logger.log(Level.WARNING, ex.getMessage(), ex);
				// Once the output worker runs, it has sent the status line and streams the body.
				if (outputWorker == null) {
					response.getOutputStream().write(String.format("HTTP/1.1 %s %s\r\n", 
							500, "Internal Server Error").getBytes());
					response.getOutputStream().write("Content-Type: video/mp2t\r\n".getBytes());
					response.getOutputStream().write("Content-Length: 0\r\n".getBytes());
					response.getOutputStream().write("\r\n".getBytes());
					response.getOutputStream().flush();
				}
			} finally {
				// Runs on every path after the buffer exists, including the non-200 return, so
				// each request's buffer is closed.
				if (receiver != null) {
					try {
						receiver.shutdown();
					} catch (IOException ex) {}
				}
				if (connection != null) {
					connection.disconnect();
				}
				if (outputWorker != null) {
					outputWorker.interrupt();
				}
				buffer.close();
				
				logger.log(Level.INFO, "Connection closed.");
			}
		} else {
			// Other methods, other HTTP versions or a malformed line land here.
			logger.log(Level.INFO, "400 Bad Request: Unacceptable request line: " + requestLine);
			response.setStatus(400, "Bad request");
			response.getOutputStream().write(String.format("HTTP/1.1 %s %s\r\n", 
					400, "Bad request").getBytes());
			response.getOutputStream().write("Content-Type: video/mp2t\r\n".getBytes());
			response.getOutputStream().write("Content-Length: 0\r\n".getBytes());
			response.getOutputStream().write("\r\n".getBytes());
			response.getOutputStream().flush();
		}
	}
}
