/*
 * Stand-in for the web browser that hosts the applet; not part of the program.
 * It opens an 800 x 600 window, gives the applet its size, the code base http://127.0.0.1/ and
 * the "filename" parameter, calls init() and start(), stop() and start() when the window is
 * iconified and restored, as a browser does when its page is left and shown again, and stop()
 * when the window closes.
 * Start (after mvn package): java -cp target/classes stubs/AppletHost.java gui.xml
 */
import Jalrovan.GuiApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;

public class AppletHost {
	public static void main(String[] args) throws Exception {
		final String filename = args.length > 0 ? args[0] : "gui.xml";
		final URL codebase = new URL("http://127.0.0.1/");
		final GuiApplet applet = new GuiApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codebase; }
			public URL getCodeBase() { return codebase; }
			public String getParameter(String name) { return "filename".equals(name) ? filename : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.setSize(800, 600);
		applet.setPreferredSize(new Dimension(800, 600));

		JFrame frame = new JFrame("Applet host: " + codebase + filename);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				System.exit(0);
			}

			public void windowIconified(WindowEvent e) {
				applet.stop();
			}

			public void windowDeiconified(WindowEvent e) {
				applet.start();
			}
		});
		applet.init();
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}
}
