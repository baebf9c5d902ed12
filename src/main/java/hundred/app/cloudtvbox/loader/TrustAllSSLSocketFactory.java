/*
 * An https socket factory for Apache HttpClient that makes its sockets from its own TLS SSLContext
 * instead of the superclass's. When a socket is layered over an existing connection, the
 * configured hostname verifier checks it before it is returned.
 */
package hundred.app.cloudtvbox.loader;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

@SuppressWarnings("deprecation")
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

	/**
	 * The field initialiser runs before the constructor body, and any NoSuchAlgorithmException it
	 * raises is covered by the constructor's throws clause.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public TrustAllSSLSocketFactory(KeyStore truststore)throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,UnrecoverableKeyException{
		super(truststore);
		// Null arguments select the platform's default key managers, trust managers and
		// SecureRandom.
		sslContext.init(null,null,null);
	}

	@Override
	public Socket createSocket()throws IOException{
		// This returns an unconnected socket, so no hostname check happens here.
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket,String host,int port,boolean autoClose)throws IOException{
		Socket sslSocket=sslContext.getSocketFactory().createSocket(socket,host,port,autoClose);
		if(sslSocket instanceof SSLSocket){
			// verify throws an IOException on a hostname mismatch, which aborts the connection
			// before the socket is used.
			getHostnameVerifier().verify(host,(SSLSocket)sslSocket);
		}
		return sslSocket;
	}

}
