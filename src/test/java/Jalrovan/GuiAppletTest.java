package Jalrovan;

import static org.junit.Assert.*;

import Tables.Item;
import Tables.XmlReader;

import java.applet.AppletContext;
import java.io.File;
import java.applet.AppletStub;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The applet's jobs against the controller stand-in, started as the README starts it. */
public class GuiAppletTest {
	static Process controller;

	@BeforeClass
	public static void startController() throws Exception {
		controller = new ProcessBuilder("java", "stubs/TdsController.java").redirectErrorStream(true)
				.redirectOutput(new File("target/controller.log")).start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		fail("controller stand-in did not start");
	}

	@AfterClass
	public static void stopController() {
		controller.destroy();
	}

	/** an applet as the host starts it: size, code base and file name, then init() */
	static GuiApplet startApplet() throws Exception {
		final URL codebase = new URL("http://127.0.0.1/");
		GuiApplet applet = new GuiApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codebase; }
			public URL getCodeBase() { return codebase; }
			public String getParameter(String name) { return "filename".equals(name) ? "gui.xml" : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.setSize(800, 600);
		applet.init();
		applet.start();
		return applet;
	}

	@Test
	public void initBuildsEveryPageOfTheTable() throws Exception {
		GuiApplet applet = startApplet();
		assertEquals(4, applet.tabel.mPages.size());
		for (int fnc : new int[] { 1, 2, 52, 100 })
			assertNotNull("page " + fnc, applet.mPagePanels.get(fnc));
		Item hall = applet.tabel.mPages.get(0).mItems.get(1);
		assertEquals("Hall", hall.mName);
		assertEquals(-1, hall.getLevel());
		assertSame(hall.getButton().getParent(), hall.mLabel.getParent());
		assertNotNull(applet.tabel.mPages.get(3).mTableModel);
		// every item waits for its level, asked per function
		assertEquals(7, applet.tabel.mIRefs.size());
		assertEquals(3, applet.mGroupInvalid.get(1).size());
	}

	@Test
	public void readerGivesNullForAMissingFile() {
		assertNull(new XmlReader("http://127.0.0.1/", "nothere.xml").Read());
	}
}
