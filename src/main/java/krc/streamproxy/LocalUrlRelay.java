package krc.streamproxy;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.http.HttpServer;

public class LocalUrlRelay {

	final static Logger logger = Logger.getLogger(LocalUrlRelay.class.getName());
	
	final String host;
	final int port;
	final HttpServer server;
	private final URL url;
	
	public LocalUrlRelay(String host, int port, URL url) {
		this.host = host;
		this.port = port;
		this.url = url;
		
		server = new HttpServer();
		server.addHandler(new UrlRelayHandler(this, url), "/");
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
