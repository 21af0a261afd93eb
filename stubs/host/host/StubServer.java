/*
 * Stand-in for the promotion, statistics and ad servers that the app calls. The JVM runs with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N (pom.xml), so each plain-HTTP URL of the app, as
 * written, reaches this server on port N as a proxy request. It answers with the file
 * stubs/www/<host>/<path>, or 404, and logs every request: method, URL and body.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {
	/** "METHOD URL BODY" of each request, in the order they came. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				String request = exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body);
				requests.add(request);
				System.out.println("[server] " + request);
				File file = new File("stubs/www/" + uri.getHost() + uri.getPath());
				byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, answer.length > 0 ? answer.length : -1);
				OutputStream os = exchange.getResponseBody();
				os.write(answer);
				os.close();
			}
		});
		server.start();
	}
}
