/*
 * An X509TrustManager whose client and server check methods return without throwing for any
 * certificate chain and whose accepted-issuer list is null. It holds the factory passed to its
 * constructor.
 */
package hundred.app.cloudtvbox.loader;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	
	final TrustAllSSLSocketFactory factory;

	TrustAllManager(TrustAllSSLSocketFactory factory){
		this.factory=factory;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] cert,String authType){
		
	}

	@Override
	public void checkServerTrusted(X509Certificate[] cert,String authType){
		
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
