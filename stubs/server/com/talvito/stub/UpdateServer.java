package com.talvito.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's update server, for tests and manual tries only (the real one is not
 * known). Serves the files of one folder over HTTP on 127.0.0.1: "/version" answers with the file
 * "version" ("versionCode apkAddress"), "/vhk.apk" with the APK. Counts the requests.
 * Run: java -cp target/test-classes com.talvito.stub.UpdateServer FOLDER [PORT, default 80]
 */
public class UpdateServer {

	public final AtomicInteger requests = new AtomicInteger();
	private final HttpServer server;

	public UpdateServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.incrementAndGet();
				String path = exchange.getRequestURI().getPath();
				File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new UpdateServer(new File(args[0]), port);
		System.out.println("Update stand-in on http://127.0.0.1:" + port + "/ serving " + args[0]);
	}
}
