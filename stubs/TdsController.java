/*
 * Stand-in for the home-automation controller device; not part of the program.
 * It serves the files of src/main/resources over HTTP on port 80, as the controller serves the
 * applet's screen table, and listens on port 55956 for the applet's socket.
 * Start as root from the project root: java stubs/TdsController.java
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class TdsController {
	static final File ROOT = new File("src/main/resources");

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		http.createContext("/", exchange -> {
			File file = new File(ROOT, exchange.getRequestURI().getPath());
			System.out.println("HTTP GET " + exchange.getRequestURI().getPath() + (file.isFile() ? "" : " not found"));
			if (file.isFile()) {
				byte[] data = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, data.length);
				exchange.getResponseBody().write(data);
			} else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		http.start();

		ServerSocket server = new ServerSocket(55956, 5, InetAddress.getLoopbackAddress());
		System.out.println("Controller ready: HTTP on port 80, socket on port 55956");
		while (true) {
			Socket sock = server.accept();
			System.out.println("Socket connected");
			new Thread(() -> serve(sock)).start();
		}
	}

	static void serve(Socket sock) {
		try (InputStream in = sock.getInputStream()) {
			while (in.read() != -1) { }
		} catch (Exception e) { }
		System.out.println("Socket closed");
	}
}
