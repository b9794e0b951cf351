package appinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app-info server that Splash asks for its start-up message: on 127.0.0.1 it
 * answers GET /APPs-Info/v1/APPInfo/<id> with the JSON file that its user names, read anew for
 * each request. Port 0 takes a free port.
 */
public class AppInfoServer {

	public static HttpServer start(final Path json, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/APPs-Info/v1/APPInfo/", new HttpHandler() {

			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = Files.readAllBytes(json);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
