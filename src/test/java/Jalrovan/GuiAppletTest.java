/*
 * Runs GuiApplet end to end against a controller process started from stubs/TdsController.java.
 * That process serves the screen table over HTTP on port 80 and answers the socket protocol, with
 * interfaces on bus 1 at addresses 5 and 7 carrying TDS 12 and 30. Each test builds an applet
 * through a minimal AppletStub, drives it with page clicks, button clicks and synthetic mouse
 * events on the Swing thread, and then polls until reported levels or table rows appear.
 */
package Jalrovan;

import static org.junit.Assert.*;

import Tables.Item;
import Tables.XmlReader;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The applet's jobs against the controller stand-in, started as the README starts it. */
public class GuiAppletTest {
	/**
	 * One controller process is shared by every test of the class; its output goes to
	 * target/controller.log.
	 */
	static Process controller;

	@BeforeClass
	public static void startController() throws Exception {
		// Each bus:address:tds argument declares one interface that the controller reports as
		// present.
		controller = new ProcessBuilder("java", "stubs/TdsController.java", "1:5:12", "1:7:30").redirectErrorStream(true)
				.redirectOutput(new File("target/controller.log")).start();
		// Polls up to 100 times, 200 ms apart (about 20 s), until the HTTP port accepts a
		// connection; returning from the loop ends the setup.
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
		// Ends the controller process so that ports 80 and 55956 are free again.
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
		// The table has four pages, with fnc 1, 2, 52 and 100, and each gets its own page panel.
		assertEquals(4, applet.tabel.mPages.size());
		for (int fnc : new int[] { 1, 2, 52, 100 })
			assertNotNull("page " + fnc, applet.mPagePanels.get(fnc));
		Item hall = applet.tabel.mPages.get(0).mItems.get(1);
		assertEquals("Hall", hall.mName);
		// Before any connection each item's level is -1, meaning waiting.
		assertEquals(-1, hall.getLevel());
		assertSame(hall.getButton().getParent(), hall.mLabel.getParent());
		assertNotNull(applet.tabel.mPages.get(3).mTableModel);
		// every item waits for its level, asked per function
		assertEquals(7, applet.tabel.mIRefs.size());
		assertEquals(3, applet.mGroupInvalid.get(1).size());
	}

	@Test
	public void readerGivesNullForAMissingFile() {
		// The controller answers 404 for a missing file, the fetch throws, and Read returns null.
		assertNull(new XmlReader("http://127.0.0.1/", "nothere.xml").Read());
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// Polls up to 150 times, 100 ms apart (about 15 s), then asserts once more so a failure
		// names the condition.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(what, condition.getAsBoolean());
	}

	/** a connected applet whose items all show their level */
	static GuiApplet connectedApplet(int page) throws Exception {
		GuiApplet applet = startApplet();
		applet.btnPage_Clicked(page);
		// The first item of each list stands for its pair; the wait ends once every pair has a
		// level of 0 or more.
		waitFor("levels known", () -> applet.tabel.mIRefs.values().stream().allMatch(l -> l.get(0).getLevel() >= 0));
		return applet;
	}

	static void click(AbstractButton button) throws Exception {
		// invokeAndWait runs doClick on the event thread and blocks until its listeners have run.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	static void mouse(Component c, int id, int y) {
		// Sends a left-button event at x 10 and the given y, with one click and no modifiers,
		// straight to the component.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 10, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void firstMenuClickConnectsAndShowsThePage() throws Exception {
		GuiApplet applet = connectedApplet(1);
		assertTrue(applet.mConn.isAlive());
		assertTrue(applet.validator.isAlive());
		assertTrue(applet.mPagePanels.get(1).isVisible());
		assertFalse(applet.lblChoice.isVisible());
		for (Item it : applet.tabel.mPages.get(0).mItems)
			assertTrue(it.getLevel() >= 0);
		applet.stop();
	}

	@Test
	public void withoutControllerTheConnectionFailureIsShown() throws Exception {
		GuiApplet applet = startApplet();
		// Points the socket at port 1, where nothing listens, so the connection attempt fails.
		applet.mPortNr = 1;
		// The click runs on its own thread because it does not return while the failure message is
		// showing.
		Thread click = new Thread(() -> applet.btnPage_Clicked(1));
		click.start();
		JOptionPane[] pane = new JOptionPane[1];
		waitFor("message shown", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			return pane[0] != null;
		});
		assertTrue(pane[0].getMessage().toString().startsWith("Failed to make a connection"));
		// Disposing the dialog lets the click thread finish, which join then waits for.
		SwingUtilities.getWindowAncestor(pane[0]).dispose();
		click.join(2000);
		assertFalse(applet.mStarted);
		assertFalse(applet.mPagePanels.get(1).isVisible());
	}

	@Test
	public void clickOnARelayTogglesIt() throws Exception {
		GuiApplet applet = connectedApplet(1);
		Item kitchen = applet.tabel.mPages.get(0).mItems.get(0);
		Item garden = applet.tabel.mPages.get(0).mItems.get(2);
		int old = kitchen.getLevel();
		click(kitchen.getButton());
		// A relay toggles: a level above 0 becomes 0 and any other becomes 100, as the controller
		// reports back.
		waitFor("new state reported", () -> kitchen.getLevel() == (old > 0 ? 0 : 100));

		int gardenLevel = garden.getLevel();
		click(garden.getButton());
		// Checked right after the click, since a read-only item must keep its level.
		assertEquals("read-only does not switch", gardenLevel, garden.getLevel());

		// With the level set back to -1 the click must queue nothing in mInvalid.
		kitchen.setLevel(-1);
		click(kitchen.getButton());
		assertTrue("unknown level does nothing", applet.mInvalid.isEmpty());
		applet.stop();
	}

	@Test
	public void dimmerPopupSetsTheLevel() throws Exception {
		GuiApplet applet = connectedApplet(2);
		Item living = applet.tabel.mPages.get(1).mItems.get(0);
		click(living.getButton());
		DimPanel dim = applet.pnlDim;
		// The dim panel is added to the page panel of function 2.
		assertSame(applet.mPagePanels.get(2), dim.getParent());

		click(dim.btnOn);
		// ON must show "100%" on the slider and report level 100; OFF gives "0%" and 0.
		waitFor("ON reported", () -> "100%".equals(dim.btnLevel.mText) && living.getLevel() == 100);
		click(dim.btnOff);
		waitFor("OFF reported", () -> "0%".equals(dim.btnLevel.mText) && living.getLevel() == 0);

		Component scale = dim.btnLevel.getParent();
		// A release on the scale at y 98 must set 50%.
		SwingUtilities.invokeAndWait(() -> mouse(scale, MouseEvent.MOUSE_RELEASED, 98));
		waitFor("scale click reported", () -> "50%".equals(dim.btnLevel.mText));

		// drag the slider 38 up, from y 76 to 38: level 75
		SwingUtilities.invokeAndWait(() -> {
			mouse(dim.btnLevel, MouseEvent.MOUSE_DRAGGED, 22 - 38);
			mouse(dim.btnLevel, MouseEvent.MOUSE_RELEASED, 0);
		});
		waitFor("drag reported", () -> "75%".equals(dim.btnLevel.mText) && living.getLevel() == 75);

		// A click on the page panel at y 400 closes the dim panel and detaches it from its parent.
		SwingUtilities.invokeAndWait(() -> mouse(applet.mPagePanels.get(2), MouseEvent.MOUSE_CLICKED, 400));
		assertNull(applet.pnlDim);
		assertNull(dim.getParent());
		applet.stop();
	}

	@Test
	public void stopEndsConnectionAndThreadsAndAPageClickAfterStartConnectsAgain() throws Exception {
		GuiApplet applet = connectedApplet(52);
		applet.stop();
		// Each thread gets up to 3 s to end after stop().
		applet.mConn.join(3000);
		applet.validator.join(3000);
		assertFalse(applet.mConn.isAlive());
		assertFalse(applet.validator.isAlive());

		applet.start();
		// After start() the first page click connects again, and the validator thread runs at
		// once.
		applet.btnPage_Clicked(1);
		assertTrue(applet.validator.isAlive());
		Item kitchen = applet.tabel.mPages.get(0).mItems.get(0);
		int old = kitchen.getLevel();
		click(kitchen.getButton());
		// The toggle shows that the new connection both sends commands and receives reports.
		waitFor("switched on the new connection", () -> kitchen.getLevel() == (old > 0 ? 0 : 100));
		applet.stop();
	}

	@Test
	public void interfaceScanAddsRowsAndStopsOnAnotherPage() throws Exception {
		GuiApplet applet = startApplet();
		// Page 100 is the interface page; clicking it starts the scan.
		applet.btnPage_Clicked(100);
		DefaultTableModel rows = applet.tabel.mPages.get(3).mTableModel;
		// Address 5 is listed on the page as TDS12 and reported OK; address 7 is not listed, and
		// the controller reports TDS30 there.
		waitFor("rows for addresses 5 and 7", () -> rows.getRowCount() >= 2);
		assertArrayEquals(new Object[] { "A1   I05", "TDS12 Input module", "OK", "" }, row(rows, 0));
		assertArrayEquals(new Object[] { "A1   I07", "???", "ERROR", "Interface found (TDS30)" }, row(rows, 1));
		assertTrue(GuiApplet.lblStatus.getText().startsWith("Searching interface I"));

		// Leaving for page 1 must end the scan thread within 2 s.
		applet.btnPage_Clicked(1);
		applet.ActIntThread.join(2000);
		assertFalse(applet.ActIntThread.isAlive());
		applet.stop();
	}

	static Object[] row(DefaultTableModel model, int row) {
		Object[] values = new Object[4];
		for (int i = 0; i < 4; i++)
			values[i] = model.getValueAt(row, i);
		return values;
	}

	@Test
	public void interfaceAnswersGiveTheirRows() throws Exception {
		GuiApplet applet = startApplet();
		// Setting the active page directly lets UpdateInterface write into page 100's table
		// without any connection.
		applet.mActivePage = applet.tabel.mPages.get(3);
		// Each answer goes to UpdateInterface in turn; its trailing comment names the case and
		// rows holds the expected row for it, in the same order.
		int[][] answers = {
				{ 1, 1, 5, 2, 0, 12 }, // listed, after 2 tries
				{ 2, 1, 103, 0, 0, 21 }, // listed, another TDS
				{ 1, 1, 110, 0x6f, 0, 0 }, // listed, missing
				{ 1, 1, 5, 0xff, 0, 0 }, // listed, status unknown
				{ 1, 1, 5, 150, 0, 0 }, // listed, error
				{ 11, 2, 199, 0xff, 0, 0 }, // not listed, not receiving
				{ 1, 1, 8, 150, 0, 0 }, // not listed, bus error
				{ 1, 1, 9, 0x6f, 0, 0 } }; // not listed, nothing there: no row
		String[][] rows = {
				{ "A1   I05", "TDS12 Input module", "OK", "Tries = 2, " },
				{ "B1   O03", "TDS20 Relay module", "OK", "Found TDS21" },
				{ "A1   O10", "TDS22 Dimmer module", "ERROR", "Interface not found" },
				{ "A1   I05", "TDS12 Input module", "ERROR", "Status Unknown" },
				{ "A1   I05", "TDS12 Input module", "ERROR", "ERROR (nr 150)" },
				{ "A2   O99", "???", "OK", "" },
				{ "A1   I08", "???", "ERROR", "Bus error (nr 150)" } };
		for (int[] answer : answers)
			applet.UpdateInterface(answer);
		DefaultTableModel model = applet.mActivePage.mTableModel;
		// The last answer adds no row, so eight answers give seven rows.
		assertEquals(rows.length, model.getRowCount());
		for (int i = 0; i < rows.length; i++)
			assertArrayEquals(rows[i], row(model, i));
	}
}
