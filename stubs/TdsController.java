/*
 * Stand-in for the home-automation controller device; not part of the program.
 * It serves the files of src/main/resources over HTTP on port 80, as the controller serves the
 * applet's screen table, and answers the applet's socket protocol on port 55956 with real state:
 * one value per (central, function, load), 0 until set.
 * Frames are [2, length, command, payload..., checksum]; every good frame is acknowledged with CR LF.
 * 7 set [cen, fnc, ldHi, ldLo, setting], 6 get [cen, fnc, ldHi, ldLo], 9 group get
 * [cen, fnc, ldHi, ldLo, ...] answer with extended reports [2, 9, 16, cen, fnc, ldHi, ldLo, 0, value, checksum];
 * 3 log [fnc, state] is acknowledged only.
 * 5 interface get [cen, bus, address] answers [2, 11, 5, cen, bus, address, err, tdsHi, tdsLo, 0, 0, checksum]:
 * err 0 and the TDS number where the device has an interface, err 0x6f where it has none.
 * Start as root from the project root, with the interfaces that the device has as bus:address:tds:
 * java stubs/TdsController.java 1:5:12 1:7:30
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TdsController {
	static final File ROOT = new File("src/main/resources");
	/** value of each (central, function, load) */
	static final Map<Integer, Integer> VALUES = new ConcurrentHashMap<>();
	/** TDS number of each interface, by bus * 256 + address */
	static final Map<Integer, Integer> INTERFACES = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			String[] part = arg.split(":");
			INTERFACES.put(Integer.parseInt(part[0]) * 256 + Integer.parseInt(part[1]), Integer.parseInt(part[2]));
		}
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
		try (DataInputStream in = new DataInputStream(sock.getInputStream())) {
			OutputStream out = sock.getOutputStream();
			while (true) {
				if (in.readUnsignedByte() != 2)
					continue;
				int length = in.readUnsignedByte();
				int[] frame = new int[length + 1];
				frame[0] = 2;
				frame[1] = length;
				int sum = 2 + length;
				for (int i = 2; i <= length; i++) {
					frame[i] = in.readUnsignedByte();
					if (i < length)
						sum += frame[i];
				}
				if ((sum & 0xff) != frame[length]) {
					System.out.println("Frame dropped, bad checksum: " + Arrays.toString(frame));
					continue;
				}
				System.out.println("Frame: " + Arrays.toString(frame));
				synchronized (out) {
					out.write(new byte[] { 13, 10 });
				}
				int command = frame[2];
				if (command == 6 || command == 7) {
					int ld = frame[5] * 256 + frame[6];
					if (command == 7)
						VALUES.put(key(frame[3], frame[4], ld), frame[7]);
					report(out, frame[3], frame[4], ld);
				}
				if (command == 9)
					for (int i = 5; i + 1 < length; i += 2)
						report(out, frame[3], frame[4], frame[i] * 256 + frame[i + 1]);
				if (command == 5) {
					Integer tds = INTERFACES.get(frame[4] * 256 + frame[5]);
					int found = tds == null ? 0 : tds;
					send(out, new int[] { 2, 11, 5, frame[3], frame[4], frame[5], tds == null ? 0x6f : 0, found >> 8, found & 0xff, 0, 0, 0 });
					System.out.println("Interface report: bus " + frame[4] + " address " + frame[5] + (tds == null ? " none" : " TDS" + tds));
				}
			}
		} catch (Exception e) { }
		System.out.println("Socket closed");
	}

	static int key(int cen, int fnc, int ld) {
		return (cen << 24) | (fnc << 16) | ld;
	}

	/** sends the extended report of one load */
	static void report(OutputStream out, int cen, int fnc, int ld) throws Exception {
		int value = VALUES.getOrDefault(key(cen, fnc, ld), 0);
		send(out, new int[] { 2, 9, 16, cen, fnc, ld >> 8, ld & 0xff, 0, value, 0 });
		System.out.println("Report: central " + cen + " function " + fnc + " load " + ld + " value " + value);
	}

	/** fills in the checksum and writes the frame */
	static void send(OutputStream out, int[] frame) throws Exception {
		byte[] bytes = new byte[frame.length];
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			bytes[i] = (byte) frame[i];
			sum += frame[i];
		}
		bytes[frame.length - 1] = (byte) sum;
		synchronized (out) {
			out.write(bytes);
		}
	}
}
