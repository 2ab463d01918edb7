// Plain stand-in for the game's server (not rebuilt): on 127.0.0.1, a free port, it serves the file that a run
// gives it at the path that the run names, and 404 for any other path. The code keeps its URL: a run points the
// JVM's http.proxyHost/http.proxyPort at this server, which then sees the whole URL.
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class GameServer {
	private final HttpServer server;

	public GameServer(String path, File file) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals(path) && file.isFile();
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
