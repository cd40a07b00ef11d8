package com.jalvono.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
*
* Stands in for the servers the app calls (its GRIB server, GMN, Great Circle, the help files), which
* cannot be reached here: an HTTP server on 127.0.0.1 that answers GET and POST with the file of the
* request's path under a folder (the query is ignored), or 404.
*/
public class LocalHttpServer implements HttpHandler {

	private final File root;
	private HttpServer server;

	public LocalHttpServer(File root) {
		this.root = root;
	}

	// starts on a free port and returns the base address, "http://127.0.0.1:<port>"
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		File file = new File(root, exchange.getRequestURI().getPath());
		// Only a regular file whose canonical path stays under the root is served. A folder, or a
		// path leading outside the root, gets 404.
		if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
