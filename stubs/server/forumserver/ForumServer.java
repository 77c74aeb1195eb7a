// Stand-in for a forum's server, which can't be had here: serves the forums of stubs/forum.json
// over HTTP as plain JSON, at /forum/NAME/config, /forum/NAME/login (POST user, password) and
// /forum/NAME/statistics (counted from the data on each call), and each member's avatar at
// /avatars/NAME.png. Run: ForumServer.start(port).
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ForumServer {
	private final JSONObject forums;

	private ForumServer(JSONObject forums) {
		this.forums = forums;
	}

	/** Serves on this machine's loopback at the port; does nothing when the port already serves. */
	public static void start(int port) throws Exception {
		JSONObject forums = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/forum.json")), StandardCharsets.UTF_8));
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		} catch (BindException alreadyServing) {
			return;
		}
		ForumServer forumServer = new ForumServer(forums);
		server.createContext("/", forumServer::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String[] path = exchange.getRequestURI().getPath().split("/");
			if (path.length == 3 && path[1].equals("avatars")) {
				avatar(exchange, path[2].replace(".png", ""));
				return;
			}
			JSONObject forum = path.length == 4 && path[1].equals("forum") ? forums.optJSONObject(path[2]) : null;
			if (forum == null) {
				send(exchange, 404, error("No such forum"));
			} else if (path[3].equals("config")) {
				send(exchange, 200, forum.getJSONObject("settings"));
			} else if (path[3].equals("login") && exchange.getRequestMethod().equals("POST")) {
				login(exchange, forum);
			} else if (path[3].equals("statistics")) {
				send(exchange, 200, statistics(forum));
			} else {
				send(exchange, 404, error("No such call"));
			}
		} catch (Exception ex) {
			send(exchange, 500, error(String.valueOf(ex.getMessage())));
		}
	}

	private void login(HttpExchange exchange, JSONObject forum) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		JSONObject member = member(forum, form.get("user"));
		if (member == null || !member.getString("password").equals(form.get("password"))) {
			send(exchange, 401, error("Wrong user name or password"));
			return;
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		JSONObject account = new JSONObject();
		account.put("userId", member.getLong("id"));
		account.put("userName", member.getString("name"));
		account.put("avatarUrl", "http://" + host + "/avatars/" + member.getString("name") + ".png");
		account.put("canMessage", member.getBoolean("canMessage"));
		account.put("canConverse", member.getBoolean("canConverse"));
		account.put("token", UUID.randomUUID().toString());
		send(exchange, 200, account);
	}

	/** Counts only what the forum's data holds. */
	private static JSONObject statistics(JSONObject forum) throws Exception {
		JSONObject counts = new JSONObject();
		JSONArray threads = forum.optJSONArray("threads");
		if (threads != null) {
			int posts = 0;
			Set<String> authors = new HashSet<>();
			for (int i = 0; i < threads.length(); i++) {
				JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
				posts += threadPosts.length();
				for (int j = 0; j < threadPosts.length(); j++) {
					authors.add(threadPosts.getJSONObject(j).getString("author"));
				}
			}
			counts.put("totalThreads", threads.length());
			counts.put("totalPosts", posts);
			JSONArray members = forum.optJSONArray("members");
			if (members != null) {
				int active = 0;
				for (int i = 0; i < members.length(); i++) {
					active += authors.contains(members.getJSONObject(i).getString("name")) ? 1 : 0;
				}
				counts.put("totalMembers", members.length());
				counts.put("activeMembers", active);
			}
		}
		JSONObject online = forum.optJSONObject("online");
		if (online != null) {
			int guests = online.getInt("guests");
			counts.put("totalOnline", online.getJSONArray("members").length() + guests);
			counts.put("guestOnline", guests);
		}
		return counts;
	}

	private void avatar(HttpExchange exchange, String name) throws IOException {
		JSONObject member = null;
		for (java.util.Iterator<String> names = forums.keys(); member == null && names.hasNext(); ) {
			member = member(forums.optJSONObject(names.next()), name);
		}
		if (member == null) {
			send(exchange, 404, error("No such member"));
			return;
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(member.optString("avatar", "#9E9E9E")).getRGB();
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, 200, png.toByteArray());
	}

	private static JSONObject member(JSONObject forum, String name) {
		JSONArray members = forum.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			if (members.optJSONObject(i).optString("name").equals(name)) {
				return members.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject error(String message) {
		JSONObject error = new JSONObject();
		try {
			error.put("message", message);
		} catch (Exception ignored) {
		}
		return error;
	}

	private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
