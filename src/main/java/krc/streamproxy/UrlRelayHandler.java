/*
 * Serves a single fetch of the relay's URL: it connects through the relay's HTTP proxy, writes its
 * own status line and headers to the client and copies the upstream body in 8192-byte reads,
 * chunked unless the client spoke HTTP/1.0. Read timeouts are retried, so a stalled upstream ends
 * only on interrupt, an error or end of stream. Whatever the outcome, the finally block
 * disconnects and stops the relay's server, so a relay serves one client connection.
 */
package krc.streamproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.logging.Level;

import app.http.HttpHandler;
import app.http.HttpRequest;
import app.http.HttpResponse;

/**
 * Creates a proxy connection to "url", then relays the proxied data to client
 */
class UrlRelayHandler implements HttpHandler {
	
	final LocalUrlRelay relay;
	final URL url;

	UrlRelayHandler(LocalUrlRelay relay, URL url) {
		this.relay = relay;
		this.url = url;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response) {
		HttpURLConnection requestUrlConnection = null;
		LocalUrlRelay.logger.log(Level.INFO, "new connection accepted.");
		try {
			requestUrlConnection = (HttpURLConnection) url.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(relay.proxyHost, relay.proxyPort))
			);
			requestUrlConnection.setConnectTimeout(15000);

			if (requestUrlConnection.getResponseCode() != 200) {
				// the client gets the upstream's status
				response.getOutputStream().write(String.format("HTTP/1.1 %s %s\r\nContent-Length: 0\r\n\r\n",
						requestUrlConnection.getResponseCode(), requestUrlConnection.getResponseMessage()).getBytes());
				response.getOutputStream().flush();
				// Thrown after the status is sent so that the failure is logged and the cleanup in
				// finally runs.
				throw new IOException(String.format(
					"Failed to get stream: %s. Server response: %s, message: %s",
						url,
						requestUrlConnection.getResponseCode(),
						requestUrlConnection.getResponseMessage())
					);
			}

			response.setVersion("HTTP/1.1");
			
			byte[] crlf = "\r\n".getBytes();
			OutputStream out = response.getOutputStream();
			boolean chunked = true;
			
			// set response status line
			if (request.getHeader("Range") != null) {
				out.write("HTTP/1.1 206 PARTIAL CONTENT\r\n".getBytes());
				out.write("Content-Type: video/mp2t\r\n".getBytes());
			} else {
				out.write("HTTP/1.1 200 OK\r\n".getBytes());
				out.write("Content-Type: video/mp2t\r\n".getBytes());
			}
			// check for HTTP1.0 request
			if (request.getRequestLine().endsWith("1.0")) {
				chunked = false;
			} else {
				out.write("Transfer-Encoding: chunked\r\n".getBytes());
			}
			
			out.write(crlf);
			
			byte[] bytes = new byte[8192];
			InputStream in = null;
			int  count;
			// The short timeout lets the loop recheck the interrupt flag about every 2 s while
			// upstream is idle.
			requestUrlConnection.setReadTimeout(2000);
			
			while (!Thread.currentThread().isInterrupted()) {
				try {
					in = requestUrlConnection.getInputStream();
					count = in.read(bytes);
				} catch (SocketTimeoutException ex) {
					continue;
				}
				
				// Only a negative count from upstream ends the body normally, after which the
				// terminal chunk is sent.
				if (count < 0) {
					break;
				}
				
				if (!chunked) {
					out.write(bytes, 0, count);
					continue;
				}

				// Same framing as OutputWorker: the count in hex, e.g. 1000 bytes as 3e8, then
				// CRLF, the bytes and CRLF.
				out.write(Integer.toHexString(count).getBytes());
				out.write(crlf);
				out.write(bytes, 0, count);
				out.write(crlf);
			}
			// end of stream: the last, empty chunk
			if (chunked) {
				out.write("0\r\n\r\n".getBytes());
				out.flush();
			}
		} catch (IOException ex) {
			LocalUrlRelay.logger.log(Level.WARNING, null, ex);
		} finally {
			if (requestUrlConnection != null) {
				requestUrlConnection.disconnect();
			}
			if (relay.server != null) {
				// Stopping here ends the whole relay after this one request; LocalUrlRelay.stop
				// passes true instead.
				relay.server.stop(false);
			}
			
			LocalUrlRelay.logger.log(Level.INFO, "Connection closed.");
		}
	}
}
