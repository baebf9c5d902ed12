package krc.streamproxy;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.http.HttpServer;
import krc.transport.Channel;

/**
 * The stream proxy server.
 */
public class ProxyServer {
	
	private static final Logger logger = Logger.getLogger(ProxyServer.class.getName());
	
	/**
	 * Set of receiver channels, closed on shutdown
	 */
	private final Set connections = new HashSet();
	
	/**
	 * Reads requests and directs it to appropriate handler
	 */
	private final HttpServer server;
	
	/**
	 * Creates new ProxyServer, will accept incoming connections.
	 * 
	 * @param localAddr : local address to bind to, logged as 0.0.0.0 when null
	 * @param port : port to bind to
	 * @param bandwidth : receive bandwidth in bytes passed to the udp receiver, which sizes its window from it
	 * @param diskBufferDir : the directory for disk buffered data: each client has 
	 * 					a separate buffer file.
	 * @param bufferSize : stream buffer size
	 * @param outputTimeout : milliseconds without output after which buffered data is dropped
	 * @param timeoutDropSize : number of bytes skipped at a time when dropping data
	 * @throws IOException 
	 */
	public ProxyServer(String localAddr, 
						 int port,
						 int bandwidth,
						 String diskBufferDir,
						 long bufferSize,
						 long outputTimeout,
						 long timeoutDropSize
						 ) throws IOException {
		// Every path goes to one StreamProxyHandler, so all clients share its buffer and timeout
		// settings. The handler throws a RuntimeException before the server starts if bufferSize
		// is not larger than timeoutDropSize.
		server = new HttpServer(localAddr, port);
		server.addHandler(new StreamProxyHandler(bandwidth, 
									diskBufferDir, 
									bufferSize,
									outputTimeout,
									timeoutDropSize), "/");
		server.start();
		
		logger.log(Level.INFO, "ProxyServer started.");
		// A null localAddr means all interfaces, and a null diskBufferDir means in-memory buffers
		// per client.
		logger.log(Level.INFO, String.format(
					"localAddr: %s, port: %s, diskBufferDir: %s, bufferSize: %s, outputTimeout: %sms, timeoutDropSize: %s",
					localAddr == null ? "0.0.0.0" : localAddr, 
					port, 
					diskBufferDir == null ? "n/a" : diskBufferDir, 
					bufferSize,
					outputTimeout,
					timeoutDropSize
					));
	}
	
	/**
	 * Release all connection resources...
	 */
	public void shutdown() {
		// The server is stopped first, so no new connections come in while the channels are
		// closed.
		server.stopNow();
		
		// Closing is best effort. A failure on one channel does not keep the others open.
		for (Iterator it = connections.iterator(); it.hasNext();) {
			Channel channel = (Channel) it.next();
			
			try {
				channel.shutdown();
			} catch (IOException ex) {
				//best attempt
			}
		}
		logger.log(Level.INFO, "ProxyServer shutdown.");
	}
}
