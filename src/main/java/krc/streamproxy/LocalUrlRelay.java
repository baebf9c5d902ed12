/*
 * Exposes one remote URL on a local port: the constructor starts an HTTP server whose root handler
 * fetches the URL through the given HTTP proxy, and getLocalUrl gives the loopback address clients
 * connect to.
 */
package krc.streamproxy;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.http.HttpServer;

public class LocalUrlRelay {

	final static Logger logger = Logger.getLogger(LocalUrlRelay.class.getName());
	
	final String proxyHost;
	final int proxyPort;
	final HttpServer server;
	private final URL url;
	
	public LocalUrlRelay(String proxyHost, int proxyPort, URL url) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.url = url;
		
		server = new HttpServer();
		server.addHandler(new UrlRelayHandler(this, url), "/");
		// A start failure is only logged, so the object is still constructed.
		try {
			server.start();
		} catch (IOException ex) {
			logger.log(Level.SEVERE, null, ex);
		}
	}
	
	public String getLocalUrl() {
		return String.format("http://%s:%s", "127.0.0.1", server.getPort());
	}
	
	public void stop() {
		server.stop(true);
	}
}
