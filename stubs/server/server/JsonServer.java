// Stand-in for the app's JSON server, which can't be had here: HTTP, the envelope, uploads and files.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST / takes the request envelope {"Account":{..,"Action"},"Content":"..."} and answers
 * {"Account":{"Version","Result","Action"},"Content":"..."}. POST .../Upload takes multipart files.
 * GET /images/x, /audios/x, /videos/x serve stored files; GET /shop/ is the score shop page.
 * Seed data: stubs/server/seed.json (relative to the working dir) or the system property qbaby.seed.
 */
public class JsonServer {

	private static final Map<Integer, HttpServer> RUNNING = new HashMap<Integer, HttpServer>();

	private static final Map<String, String> TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg",
			"png", "image/png", "gif", "image/gif", "amr", "audio/amr", "3gp", "video/3gpp", "mp4", "video/mp4");

	private static final String SHOP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分商城</title></head>"
			+ "<body><h1>积分商城</h1><p>用积分兑换宝宝用品，敬请期待。</p></body></html>";

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("JsonServer on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	/** Starts a server with fresh state from the seed; port 0 takes a free port. Returns the port. */
	public static synchronized int start(int port) throws IOException {
		String seedPath = System.getProperty("qbaby.seed", "stubs/server/seed.json");
		String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
		Store store = new Store(JsonParser.parseString(seed).getAsJsonObject());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(store, ex);
			} catch (Exception e) {
				e.printStackTrace();
				reply(ex, 500, "text/plain", "E999".getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.start();
		int bound = server.getAddress().getPort();
		RUNNING.put(bound, server);
		return bound;
	}

	public static synchronized void stop(int port) {
		HttpServer server = RUNNING.remove(port);
		if (server != null) {
			server.stop(0);
		}
	}

	private static void handle(Store store, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (ex.getRequestMethod().equals("GET")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] file = store.files.get(name);
			if (path.startsWith("/shop")) {
				reply(ex, 200, "text/html; charset=UTF-8", SHOP.getBytes(StandardCharsets.UTF_8));
			} else if (file != null && path.matches("/(images|audios|videos)/[^/]+")) {
				reply(ex, 200, TYPES.getOrDefault(Store.ext(name), "application/octet-stream"), file);
			} else {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.endsWith("/Upload")) {
			upload(store, ex);
		} else {
			envelope(store, ex);
		}
	}

	private static void envelope(Store store, HttpExchange ex) throws IOException {
		String result = "S000";
		String action = null;
		String content = "";
		try {
			JsonObject rqt = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject account = Store.o(rqt, "Account");
			action = Store.s(account, "Action");
			content = store.act(action == null ? "" : action, account, Store.s(rqt, "Content"));
		} catch (Store.Fail f) {
			result = f.code;
		} catch (RuntimeException e) {
			e.printStackTrace();
			result = "E999";
		}
		JsonObject account = new JsonObject();
		account.addProperty("Version", "1.0");
		account.addProperty("Result", result);
		account.addProperty("Action", action);
		JsonObject rps = new JsonObject();
		rps.add("Account", account);
		rps.addProperty("Content", content);
		reply(ex, 200, "application/json; charset=UTF-8", new Gson().toJson(rps).getBytes(StandardCharsets.UTF_8));
	}

	/** multipart/form-data: text fields and file parts (any field name) */
	private static void upload(Store store, HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) {
			reply(ex, 400, "text/plain", "no boundary".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = read(ex);
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		List<Map.Entry<String, byte[]>> files = new ArrayList<Map.Entry<String, byte[]>>();
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attribute(head, "name");
			String file = attribute(head, "filename");
			if (file != null) {
				String base = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
				files.add(new AbstractMap.SimpleEntry<String, byte[]>(base, data));
			} else if (name != null) {
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
		try {
			List<String> names = store.upload(fields, files);
			reply(ex, 200, "text/plain; charset=UTF-8", ("OK " + String.join(",", names)).getBytes(StandardCharsets.UTF_8));
		} catch (Store.Fail f) {
			reply(ex, 403, "text/plain", f.code.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int k = 0; k < what.length; k++) {
				if (data[i + k] != what[k]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] read(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
