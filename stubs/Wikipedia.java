/*
 * Stand-in for Wikipedia, used because no machine here reaches it.
 * Start: java stubs/Wikipedia.java PORT (from the project's root). It serves the articles of stubs/wikipedia.txt
 * (title, a tab, its text; one a line) on 127.0.0.1:PORT: "/" a front page, "/w/index.php?...&search=QUERY" the
 * full-text search results, and "/wiki/TITLE" an article.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class Wikipedia {
	private static Map<String, String> articles = new LinkedHashMap<String, String>();

	/**
	 * Loads the articles and serves them until the process is stopped
	 * @param args (args[0] is the port)
	 */
	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/wikipedia.txt"), StandardCharsets.UTF_8)) {
			String[] parts = line.split("\t", 2);
			articles.put(parts[0], parts[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", Wikipedia::answer);
		server.start();
	}

	/**
	 * Answers one request with the front page, the search results or an article
	 * @param exchange (the request and its response)
	 */
	private static void answer(HttpExchange exchange) throws java.io.IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		String title = path.startsWith("/wiki/") ? path.substring(6).replace('_', ' ') : null;
		int status = 200;
		String body;
		if (path.equals("/")) {
			body = "<h1>Wikipedia</h1><p>The Free Encyclopedia</p>";
		} else if (path.equals("/w/index.php")) {
			body = "<h1>Search results</h1><div class=\"searchresults\">" + search(query == null ? "" : query) + "</div>";
		} else if (title != null && articles.containsKey(title)) {
			body = "<h1>" + title + "</h1><p>" + articles.get(title) + "</p>";
		} else {
			status = 404;
			body = "<h1>Not found</h1>";
		}
		byte[] bytes = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Lists, as result links, the articles whose title or text holds every word of the search parameter
	 * @param query (the raw query string of the request)
	 */
	private static String search(String query) throws java.io.IOException {
		String words = "";
		for (String pair : query.split("&")) {
			if (pair.startsWith("search=")) {
				words = URLDecoder.decode(pair.substring(7), "UTF-8").replace('_', ' ').trim().toLowerCase();
			}
		}
		StringBuilder results = new StringBuilder();
		// Results follow the line order of stubs/wikipedia.txt, not Wikipedia's relevance ranking,
		// so the first result is the first matching line.
		for (Map.Entry<String, String> article : articles.entrySet()) {
			String haystack = (article.getKey() + " " + article.getValue()).toLowerCase();
			boolean found = !words.isEmpty();
			for (String word : words.split("\\s+")) {
				found = found && haystack.contains(word);
			}
			if (found) {
				results.append("<div><a href=\"/wiki/" + article.getKey().replace(' ', '_') + "\">" + article.getKey() + "</a></div>");
			}
		}
		return results.toString();
	}
}
