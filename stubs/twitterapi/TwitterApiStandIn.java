/*
 * Stand-in for Twitter's API, which can't be reached from here: a small HTTP server on 127.0.0.1
 * that answers the OAuth 1.0a request-token, authorize, access-token and statuses/update calls
 * that twitter4j makes, with tokens it makes itself. It checks no signatures.
 * Start it with: java -cp target/classes twitterapi.TwitterApiStandIn [port]
 * and point twitter4j at it with the system properties it prints.
 */
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiStandIn {
	public static final String SCREEN_NAME = "edivid_user";

	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"?([^\",&]*)\"?");

	private final HttpServer server;
	// request token -> callback, request token -> verifier, access token -> secret
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	private final List<String> statuses = new CopyOnWriteArrayList<String>();

	public TwitterApiStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		TwitterApiStandIn standIn = new TwitterApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		for (Map.Entry<String, String> property : standIn.properties().entrySet()) {
			System.out.println("-D" + property.getKey() + "=" + property.getValue());
		}
	}

	/**
	 * The twitter4j system properties that point it at this server.
	 */
	public Map<String, String> properties() {
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Map<String, String> properties = new ConcurrentHashMap<String, String>();
		properties.put("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		properties.put("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		properties.put("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		properties.put("twitter4j.restBaseURL", base + "1.1/");
		return properties;
	}

	/**
	 * The texts posted so far, oldest first.
	 */
	public List<String> statuses() {
		return statuses;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// OAuth values come in the Authorization header, the query or the form body.
		Map<String, String> oauth = parse(exchange.getRequestHeaders().getFirst("Authorization"));
		oauth.putAll(parse(exchange.getRequestURI().getRawQuery()));
		oauth.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString();
			callbacks.put(token, oauth.get("oauth_callback"));
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey("" + oauth.get("oauth_token"))) {
			String token = oauth.get("oauth_token");
			String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			// The redirect comes at once with a fresh verifier, whereas Twitter first shows a page
			// where the user signs in and approves the app.
			exchange.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token
					+ "&oauth_verifier=" + verifier);
			send(exchange, 302, "");
		} else if (path.equals("/oauth/access_token") && oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(verifiers.remove("" + oauth.get("oauth_token")))) {
			String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
			accessTokens.put(token, secret);
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret
					+ "&user_id=1&screen_name=" + SCREEN_NAME);
		} else if (path.equals("/1.1/statuses/update.json") && accessTokens.containsKey("" + oauth.get("oauth_token"))) {
			String text = oauth.get("status");
			statuses.add(text);
			// The reply holds only id, text and user, and the id is the count of posts so far;
			// Twitter's tweet object has many more fields, and Twitter refuses a repeated status,
			// which is stored again here.
			send(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\""
					+ text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
					+ "\",\"user\":{\"id\":1,\"screen_name\":\"" + SCREEN_NAME + "\"}}");
		} else {
			// Every other request, unknown paths included, gets this 401 with code 89, whereas
			// Twitter answers an unknown path with a 404.
			send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> values = new ConcurrentHashMap<String, String>();
		if (text != null) {
			Matcher matcher = PARAM.matcher(text);
			while (matcher.find()) {
				values.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
