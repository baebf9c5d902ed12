/*
 * Stand-in for the IPTV backend, on 127.0.0.1 only: the account service that signs the device in
 * (verification code, then OAuth2 tokens) and the programme guide and stream lookup, served from
 * stubs/data/channels.json. The "stream" scope, the right to watch, is granted only when the code
 * that creates this stand-in asks for it; client-credential tokens never carry it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

	private final HttpServer server;
	private final boolean grantStream;
	private final String clientAuth;
	/** verification code -> device id */
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final JSONArray channels;
	private final JSONArray programmes;
	/** when the guide data last changed, in whole seconds as HTTP dates carry it */
	private volatile long modified = System.currentTimeMillis() / 1000 * 1000;
	public final StreamStub stream;
	/** A channel that the guide answers without its programList (0: none) */
	public volatile int withoutGuide;

	private BackendStub(boolean grantStream) throws IOException, JSONException {
		this.grantStream = grantStream;
		ResourceBundle account = ResourceBundle.getBundle("account-management");
		clientAuth = "Basic " + Base64.getEncoder().encodeToString(
				(account.getString("client_id") + ":" + account.getString("client_secret")).getBytes(StandardCharsets.UTF_8));
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/channels.json")), StandardCharsets.UTF_8));
		channels = data.getJSONArray("channels");
		programmes = data.getJSONArray("programmes");
		stream = new StreamStub();
		int port = URI.create(account.getString("api_context_root")).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/account/device/sn", this::deviceCode);
		server.createContext("/account/oauth2/token", this::token);
		server.createContext("/itv/epg/get/epg", this::guide);
		server.createContext("/itv/epg/get/stream", this::streamLookup);
		server.start();
	}

	/** Starts the backend and the stream stand-in; grantStream gives password-grant tokens the "stream" scope. */
	public static BackendStub start(boolean grantStream) throws Exception {
		return new BackendStub(grantStream);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Takes a channel out of the guide, as when the operator drops it. */
	public synchronized void removeChannel(int id) {
		for (int i = 0; i < channels.length(); i++) {
			if (channels.optJSONObject(i).optInt("id") == id) {
				channels.remove(i);
			}
		}
		modified = System.currentTimeMillis() / 1000 * 1000 + 1000;
	}

	public void stop() {
		server.stop(0);
		stream.stop();
	}

	private void deviceCode(HttpExchange exchange) throws IOException {
		if (!clientAuthorized(exchange)) {
			return;
		}
		String key = form(exchange).get("username");
		String deviceId = new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8).split(":")[0].toUpperCase(Locale.ENGLISH);
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		codes.put(code, deviceId);
		send(exchange, 200, "{\"sn\":\"" + code + "\"}");
	}

	private void token(HttpExchange exchange) throws IOException {
		if (!clientAuthorized(exchange)) {
			return;
		}
		Map<String, String> form = form(exchange);
		String scope;
		if ("password".equals(form.get("grant_type"))) {
			String deviceId = codes.get(String.valueOf(form.get("username")));
			if (deviceId == null || !deviceId.equalsIgnoreCase(form.get("password"))) {
				send(exchange, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			scope = grantStream ? "epg stream" : "epg";
		} else if ("client_credentials".equals(form.get("grant_type"))) {
			scope = "epg";
		} else {
			send(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		// Tokens here never expire and are never revoked, even though the answer gives expires_in
		// 3600.
		send(exchange, 200, "{\"access_token\":\"" + token + "\",\"scope\":\"" + scope + "\",\"expires_in\":3600}");
	}

	private synchronized void guide(HttpExchange exchange) throws IOException {
		if (!bearerAuthorized(exchange)) {
			return;
		}
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && httpDate().parse(since).getTime() >= modified) {
				send(exchange, 304, null);
				return;
			}
			String day = query(exchange).get("startDate");
			JSONArray answer = new JSONArray();
			for (int i = 0; i < channels.length(); i++) {
				JSONObject channel = new JSONObject(channels.getJSONObject(i).toString());
				JSONArray list = new JSONArray();
				for (int p = 0; p < programmes.length(); p++) {
					JSONObject programme = programmes.getJSONObject(p);
					list.put(new JSONObject().put("id", channel.getInt("id") * 100 + p)
							.put("time", day + " " + programme.getString("time"))
							.put("name", programme.getString("name"))
							.put("episode", programme.getString("episode")));
				}
				answer.put(channel.getInt("id") == withoutGuide ? channel : channel.put("programList", list));
			}
			exchange.getResponseHeaders().set("Last-Modified", httpDate().format(modified));
			send(exchange, 200, answer.toString());
		} catch (Exception e) {
			send(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
		}
	}

	private synchronized void streamLookup(HttpExchange exchange) throws IOException {
		if (!bearerAuthorized(exchange)) {
			return;
		}
		int id = Integer.parseInt(query(exchange).get("channelId"));
		for (int i = 0; i < channels.length(); i++) {
			if (channels.optJSONObject(i).optInt("id") == id) {
				send(exchange, 200, "{\"status\":200,\"streamList\":{\"4\":\"" + stream.url(id) + "\",\"7\":\"" + stream.url(id) + "\"}}");
				return;
			}
		}
		send(exchange, 200, "{\"status\":404,\"message\":\"no such channel\"}");
	}

	private boolean clientAuthorized(HttpExchange exchange) throws IOException {
		if (clientAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			return true;
		}
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"account\"");
		send(exchange, 401, "{\"error\":\"unauthorized\"}");
		return false;
	}

	private boolean bearerAuthorized(HttpExchange exchange) throws IOException {
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		if (authorization.startsWith("Bearer ") && tokens.contains(authorization.substring(7))) {
			return true;
		}
		send(exchange, 401, "{\"error\":\"invalid_token\"}");
		return false;
	}

	private static SimpleDateFormat httpDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		return format;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return decode(body.toString(StandardCharsets.UTF_8.name()));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		return decode(exchange.getRequestURI().getRawQuery());
	}

	private static Map<String, String> decode(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
