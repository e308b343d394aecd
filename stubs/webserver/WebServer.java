// Stand-in for the app's web server (plain JDK): serves a music folder laid out as
// <folder>/audio/<Artist>/<Album>/<Track_Name>.mp3 beside <Artist>.png.
// GET /selectracks.php?artid=A&albid=B lists the .mp3 files of <folder>/audio/A/B as
// {"tracks":[{"Artist":"A","Album":"B","track":"<file name less .mp3>"},...]} (404 when the album
// folder is missing); any other path serves the file under <folder>.
// Run: java stubs/webserver/WebServer.java <music folder> [port, default 8080]
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class WebServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " on http://localhost:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (exchange.getRequestURI().getPath().equals("/selectracks.php")) {
					Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
					listTracks(exchange, folder, query.get("artid"), query.get("albid"));
				} else if (file.isFile()) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			}
		});
		server.start();
		return server;
	}

	private static void listTracks(HttpExchange exchange, File folder, String artist, String album) throws IOException {
		File[] files = new File(folder, "audio/" + artist + "/" + album).listFiles((dir, name) -> name.endsWith(".mp3"));
		if (files == null) {
			send(exchange, 404, new byte[0]);
			return;
		}
		Arrays.sort(files);
		StringJoiner json = new StringJoiner(",", "{\"tracks\":[", "]}");
		for (File file : files) {
			String track = file.getName().substring(0, file.getName().length() - 4);
			json.add("{\"Artist\":" + quote(artist) + ",\"Album\":" + quote(album) + ",\"track\":" + quote(track) + "}");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return quoted.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
