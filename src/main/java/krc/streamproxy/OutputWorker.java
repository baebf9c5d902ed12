/*
 * Sends the buffered stream to one HTTP client on its own thread. It writes the status line and
 * headers itself, then loops reading blocks from the buffer the handler fills from the udp
 * receiver, writing each as a chunk, or raw for HTTP/1.0 clients. When writes have stalled past
 * outputTimeout and the buffer is nearly full, it drops data instead of writing. End of stream, an
 * interrupt from the handler or an IO error ends the loop, and the receiver is then shut down.
 */
package krc.streamproxy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import app.http.HttpRequest;
import app.http.HttpResponse;
import app.buffer.StreamBuffer;
import krc.transport.Channel;

class OutputWorker extends Thread {
    
	/**
	 * Starts at 0, so the first block already counts as timed out and is dropped if the buffer is
	 * past the threshold.
	 */
	private long lastWriteTime;

	/**
	 * use http chunked unless the client request line is HTTP/1.0
	 */
	private boolean chunked = true;
	
	private final byte[] crlf = "\r\n".getBytes();
    
    private final HttpRequest request;
  
    private final HttpResponse response;
    
    private final Channel receiver;
    
    private final StreamBuffer buffer;
    
    final StreamProxyHandler handler;

	public OutputWorker(StreamProxyHandler handler, HttpRequest request, HttpResponse response, Channel receiver, StreamBuffer buffer) {
		super("StreamProxyHandler#OutputWorker");
		
		this.handler = handler;
        this.request = request;
        this.response = response;
        this.receiver = receiver;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        try {
            response.setVersion("HTTP/1.1");
            OutputStream out = response.getOutputStream();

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
            	
            byte[] buff = new byte[8192];
            for(int c; (c = buffer.read(buff, 0, buff.length)) > -1 
            		&& !Thread.currentThread().isInterrupted();) {
            	
            	// output timed out and buffer nearly full: drop data and skip this block
            	if(lastWriteTime + this.handler.outputTimeout < System.currentTimeMillis()
            			&& buffer.available() > this.handler.bufferSize - this.handler.timeoutDropSize) {
            		while(buffer.available() > this.handler.bufferSize - this.handler.timeoutDropSize) {
            			buffer.skip((int)this.handler.timeoutDropSize);
            		}
            		continue;
            	}
            	
            	lastWriteTime = System.currentTimeMillis();
            	
            	if(!chunked) {
            		out.write(buff, 0, c);
            	} else {
	                // The chunk size line is hex: a full 8192-byte block is framed as 2000, CRLF,
	                // the data, CRLF.
	                out.write(Integer.toHexString(c).getBytes());
	                out.write(crlf);
	                out.write(buff, 0, c);
	                out.write(crlf);
            	}
            }
            // end of stream: the last, empty chunk
            if (chunked) {
                out.write("0\r\n\r\n".getBytes());
                out.flush();
            }
        } catch (IOException ex) {
        	StreamProxyHandler.logger.log(Level.FINER, null, ex);
        } finally {
        	try {
        		// Runs on every exit path, including interrupt and a failed write.
        		receiver.shutdown();
        	} catch (IOException ex) {}
        }
    }
}
