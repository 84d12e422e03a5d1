/*
 * Tests TDS_Socket's frame handling, both without a connection by feeding bytes straight to
 * CharRcv and against a local Peer thread that reads frames from a loopback socket and may answer
 * each one with CR LF. A frame is [2, length, ..., checksum], where length is the index of the
 * checksum byte, so the frame holds length + 1 bytes.
 */
package Communication;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TDS_SocketTest {

	/** a peer that records the frames that arrive, and acknowledges each when ack is set */
	static class Peer extends Thread {
		/**
		 * Port 0 lets the system pick a free port; it listens on loopback only, with a backlog of
		 * 1.
		 */
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
		boolean ack;

		Peer(boolean ack) throws IOException {
			this.ack = ack;
			setDaemon(true);
			start();
		}

		public void run() {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// Reading stops at the first byte that is not the start byte 2, or at end of
				// stream.
				while (in.readUnsignedByte() == 2) {
					int length = in.readUnsignedByte();
					byte[] frame = new byte[length + 1];
					frame[0] = 2;
					frame[1] = (byte) length;
					// The remaining length - 1 bytes fill indices 2 through length, the last one
					// being the checksum.
					in.readFully(frame, 2, length - 1);
					frames.add(frame);
					if (ack)
						s.getOutputStream().write(new byte[] { 13, 10 });
				}
			} catch (IOException e) {
			}
		}

		TDS_Socket connect() {
			TDS_Socket sock = new TDS_Socket("127.0.0.1", server.getLocalPort());
			assertTrue(sock.Connect());
			sock.start();
			return sock;
		}
	}

	/**
	 * Sets the last element to the byte sum of all the others, so withChecksum(2, 9, 0) gives [2,
	 * 9, 11]; the value passed last is ignored.
	 */
	static byte[] withChecksum(int... bytes) {
		byte[] frame = new byte[bytes.length];
		for (int i = 0; i < bytes.length - 1; i++) {
			frame[i] = (byte) bytes[i];
			frame[bytes.length - 1] += frame[i];
		}
		return frame;
	}

	@Test
	public void reportFramesAreParsedAcrossReadsAndBadChecksumsDropped() {
		TDS_Socket sock = new TDS_Socket("127.0.0.1", 0);
		List<String> reports = new ArrayList<String>();
		sock.addExtendedReportListener((cen, fnc, ld, val) -> reports.add(cen + " " + fnc + " " + ld + " " + val));
		// The expected report reads cen 1, fnc 2, load 1 * 256 + 44 = 300 and value 200.
		byte[] frame = withChecksum(2, 9, 16, 1, 2, 1, 44, 0, 200, 0);

		byte[] bad = frame.clone();
		// Raising the checksum byte by one makes the whole frame fail its check.
		bad[9]++;
		for (byte b : bad)
			sock.CharRcv(b);
		assertTrue("bad checksum dropped", reports.isEmpty());

		// After only four bytes the frame is incomplete, so no report may appear yet.
		for (int i = 0; i < 4; i++)
			sock.CharRcv(frame[i]);
		assertTrue(reports.isEmpty());
		for (int i = 4; i < frame.length; i++)
			sock.CharRcv(frame[i]);
		assertEquals(Collections.singletonList("1 2 300 200"), reports);

		// a length byte above 127 is unsigned: 130 waits for all 131 bytes
		int[] longFrame = new int[131];
		// Only the first nine values are set; the rest stay 0 and withChecksum writes the last
		// one.
		System.arraycopy(new int[] { 2, 130, 16, 1, 2, 0, 7, 0, 50 }, 0, longFrame, 0, 9);
		for (byte b : withChecksum(longFrame))
			sock.CharRcv(b);
		assertEquals("1 2 7 50", reports.get(reports.size() - 1));
	}

	@Test
	public void groupRequestGoesInChunksOfAHundred() throws Exception {
		Peer peer = new Peer(true);
		TDS_Socket sock = peer.connect();
		ArrayList<Integer> lds = new ArrayList<Integer>();
		for (int i = 0; i < 250; i++)
			lds.add(i);
		// 250 loads go out as chunks of 100, 100 and 50; each frame length is 5 + 2 per load,
		// giving 205, 205 and 105. A return value of 0 means every chunk was acknowledged.
		assertEquals(0, sock.FunctionGroupGet((byte) 1, 2, lds));
		assertEquals(3, peer.frames.size());
		int[] lengths = { 205, 205, 105 };
		for (int i = 0; i < 3; i++) {
			byte[] f = peer.frames.get(i);
			assertEquals(lengths[i], f[1] & 0xff);
			// Byte 6 is the low byte of the chunk's first load: 0, 100 and 200.
			assertEquals("first load of the chunk", i * 100, f[6] & 0xff);
			// Recomputes the checksum over the received frame and compares it with the frame's own
			// last byte.
			assertEquals(withChecksum(toInts(f))[f.length - 1], f[f.length - 1]);
		}
		sock.close();
	}

	static int[] toInts(byte[] f) {
		int[] ints = new int[f.length];
		for (int i = 0; i < f.length; i++)
			ints[i] = f[i] & 0xff;
		return ints;
	}

	@Test
	public void unacknowledgedFrameIsSentThreeTimes() throws Exception {
		Peer silent = new Peer(false);
		TDS_Socket sock = silent.connect();
		// With no acknowledgement FunctionGet returns -2, and the peer must have seen the same
		// frame three times.
		assertEquals(-2, sock.FunctionGet((byte) 1, 1, 7));
		// Gives the peer thread time to store the last repeat before the count is checked.
		Thread.sleep(100);
		assertEquals(3, silent.frames.size());
		sock.close();

		Peer answering = new Peer(true);
		sock = answering.connect();
		assertEquals(0, sock.FunctionGet((byte) 1, 1, 7));
		assertEquals(1, answering.frames.size());
		sock.close();
	}

	@Test
	public void dimLevelConversions() {
		TDS_Socket sock = new TDS_Socket("127.0.0.1", 0);
		for (int perc = 0; perc <= 100; perc++)
			assertEquals(perc, sock.ConvertDimValToPerc(sock.ConvertPercToDimVal(perc)));
		// 50 percent maps to 127, and 128 maps back to 50; percentages above 100 map as asserted
		// below.
		assertEquals(127, sock.ConvertPercToDimVal(50));
		assertEquals(50, sock.ConvertDimValToPerc(128));
		assertEquals(3, sock.ConvertPercToDimVal(255));
		assertEquals(255, sock.ConvertDimValToPerc(3));
		assertEquals(0, sock.ConvertPercToDimVal(101));
	}
}
