// Replacement for the content server that the app loads its topics from. It serves the topic files
// of a folder, <id>.json, at <apiUrl>topics/<id> as {"success":true,"topic":<file>}, and answers
// {"success":false,"error":...} for an id it has no file for.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContentServer {

	private static final String TOPICS = "/api/topics/";
	private final HttpServer server;

	public ContentServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext(TOPICS, new HttpHandler(){
			public void handle(HttpExchange exchange) throws IOException {
				String id = exchange.getRequestURI().getPath().substring(TOPICS.length());
				File file = new File(folder, id + ".json");
				int status = 404;
				String body = "{\"success\":false,\"error\":\"Unknown topic\"}";
				if (id.matches("[\\w-]+") && file.isFile()) {
					status = 200;
					body = "{\"success\":true,\"topic\":" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) + "}";
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(status, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}});
		server.start();
	}

	public String getApiUrl(){
		return "http://localhost:" + server.getAddress().getPort() + "/api/";
	}

	public void stop(){
		server.stop(0);
	}
}
