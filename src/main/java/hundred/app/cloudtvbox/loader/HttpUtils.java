/*
 * Builds Apache HttpClient GET requests and a preconfigured client. buildGet sets the URI, adding
 * a URL-encoded query string when parameters are given, and then attaches the headers. A malformed
 * URL escapes as the original exception through sneakyThrow. createHttpClient registers plain http
 * on port 80 and then tries to register https on 443 with TrustAllSSLSocketFactory; if that setup
 * throws, the error is printed and the client is returned with http only.
 */
package hundred.app.cloudtvbox.loader;

import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtils {

    public static HttpGet buildGet(String url, Map headers, Map queryParams) {
        HttpGet request = new HttpGet();
        // A null or empty url leaves the request without a URI, though headers are still added.
        if (url != null && url.length() > 0) {
            if (queryParams == null) {
                request = setUri(request, url);
            } else {
                request = addQueryParams(request, url, queryParams);
            }
        }
        if (headers != null) {
            request = addHeaders(request, headers);
        }
        return request;
    }

    private static HttpGet setUri(HttpGet request, String url) {
        try {
            request.setURI(new URI(url));
            return request;
        } catch (Throwable e) {
            // URISyntaxException is a checked exception, and this rethrows it unwrapped, so
            // callers see the original type without a throws clause.
            throw sneakyThrow(e);
        }
    }

    public static HttpGet addQueryParams(HttpGet request, String url, Map queryParams) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (queryParams != null) {
            for (String paramsName : (Set<String>) queryParams.keySet()) {
                nameValuePairs.add(new BasicNameValuePair(paramsName, (String) queryParams.get(paramsName)));
            }
        }
        return setUri(request, url + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
    }

    public static HttpGet addHeaders(HttpGet request, Map headers) {
        for (String headName : (Set<String>) headers.keySet()) {
            // addHeader appends rather than replaces, so repeating a name sends every value.
            request.addHeader(new BasicHeader(headName, (String) headers.get(headName)));
        }
        return request;
    }

    @SuppressWarnings("deprecation")
    public static DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params,HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Both the connect and the read timeouts are 30000 ms, which is 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // The thread-safe manager pools connections, so one client can serve requests from several
        // threads.
        ClientConnectionManager conMgr =new ThreadSafeClientConnManager(params, schemeRegistry);
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());  
            // Loading with null initialises an empty keystore, which a KeyStore needs before it
            // can be passed to the socket factory.
            trustStore.load(null, null);  
            SSLSocketFactory sf = new TrustAllSSLSocketFactory(trustStore);
            // This verifier is applied inside TrustAllSSLSocketFactory.createSocket when a layered
            // TLS socket is created.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            conMgr.getSchemeRegistry().register(new Scheme("https", sf, 443));
        }catch (Exception e){
            e.printStackTrace();
        }

        DefaultHttpClient client = new DefaultHttpClient(conMgr, params);
        client.getParams().setParameter("http.protocol.cookie-policy", CookiePolicy.BROWSER_COMPATIBILITY);
        // Redirects are followed automatically, so callers receive the final response.
        client.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
        return client;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {  
        // The cast to T is erased at runtime, so the throwable propagates unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the
        // compiler sees the path end.
        throw (T) t;  
    }
}
