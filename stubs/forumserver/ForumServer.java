/*
 * Stand-in for the forum's web server, which cannot be had here: a JDK HttpServer on this machine
 * that answers ForumStore's calls (config, login, user, logout, info, statistics), each a form POST
 * answered with JSON, from the settings, members and threads in forum.properties and the sessions
 * signed in since it started. Every figure is counted; one it cannot count (guests online) it
 * leaves out.
 *
 * Start from the project's folder: java stubs/forumserver/ForumServer.java [port]
 * (the port defaults to the one of ForumUrl in src/main/assets/metadata.json).
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ForumServer {

	public static final String DATA = "stubs/forumserver/forum.properties";

	/** The data file's entries; settings may be changed while the server runs. */
	public final Properties data = new Properties();
	/** Live sessions: token to member id. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final HttpServer server;

	public ForumServer(int port) throws IOException {
		try (Reader reader = new FileReader(DATA, UTF_8)) {
			data.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			Matcher url = Pattern.compile("\"ForumUrl\"\\s*:\\s*\"http://[^:/\"]+:(\\d+)").matcher(Files.readString(Path.of("src/main/assets/metadata.json")));
			url.find();
			port = Integer.parseInt(url.group(1));
		}
		System.out.println("Forum server stand-in on http://localhost:" + new ForumServer(port).port() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
			}
		}
		String member = params.get("token") == null ? null : sessions.get(params.get("token"));
		String json;
		switch (exchange.getRequestURI().getPath()) {
		case "/config":
			json = json("signUpEnabled", data.getProperty("signUpEnabled"), "memberListEnabled", data.getProperty("memberListEnabled"),
					"guestSearchEnabled", data.getProperty("guestSearchEnabled"), "messageEnabled", data.getProperty("messageEnabled"),
					"conversationEnabled", data.getProperty("conversationEnabled"), "peopleHidden", data.getProperty("peopleHidden"));
			break;
		case "/login":
			json = login(params.get("user"), params.get("password"));
			break;
		case "/user":
			json = member == null ? refuse("You are not signed in.")
					: json("success", true, "userId", member, "userName", member(member)[0], "avatarUrl", member(member)[2]);
			break;
		case "/logout":
			json = json("success", member != null && sessions.remove(params.get("token")) != null);
			break;
		case "/info":
			json = json("success", true, "name", data.getProperty("name"));
			break;
		case "/statistics":
			json = statistics();
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = json.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String login(String name, String password) {
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			return refuse("Enter your user name and password.");
		}
		for (String key : data.stringPropertyNames()) {
			String id = key.startsWith("member.") ? key.substring(7) : null;
			if (id != null && member(id)[0].equals(name) && member(id)[1].equals(password)) {
				String token = UUID.randomUUID().toString();
				sessions.put(token, id);
				return json("success", true, "token", token, "userId", id);
			}
		}
		return refuse("Wrong user name or password.");
	}

	private String statistics() {
		if (!"1".equals(data.getProperty("statisticsEnabled"))) {
			return refuse("Statistics are not available.");
		}
		long threads = 0, posts = 0, members = 0;
		Set<String> authors = new HashSet<>();
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("thread.")) {
				String[] postAuthors = data.getProperty(key).split("\\|", 2)[1].split(",");
				threads++;
				posts += postAuthors.length;
				authors.addAll(Arrays.asList(postAuthors));
			} else if (key.startsWith("member.")) {
				members++;
			}
		}
		return json("success", true, "totalThreads", threads, "totalPosts", posts, "totalMembers", members,
				"activeMembers", authors.size(), "totalOnline", new HashSet<>(sessions.values()).size());
	}

	/** Name, password and avatar URL of the member with this id. */
	private String[] member(String id) {
		return data.getProperty("member." + id).split(",", -1);
	}

	private static String refuse(String message) {
		return json("success", false, "message", message);
	}

	/** A JSON object of the names and values given in turn; strings are quoted, null values left out. */
	private static String json(Object... namesAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			if (value != null) {
				json.append(json.length() > 1 ? "," : "").append('"').append(namesAndValues[i]).append("\":");
				json.append(value instanceof String ? '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"' : value);
			}
		}
		return json.append('}').toString();
	}
}
