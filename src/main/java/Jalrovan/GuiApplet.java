package Jalrovan;

import Communication.ExtendedReportListener;
import Communication.InterfaceListener;
import Communication.ReportListener;
import Communication.TDS_Socket;

import Tables.BusAddress;
import Tables.GuiTable;
import Tables.Interface;
import Tables.Item;
import Tables.Page;
import Tables.XmlReader;

import lorsalor.CheckButton;
import lorsalor.HSConstants;
import lorsalor.HashKey;
import lorsalor.NbtConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class GuiApplet extends JApplet {


	int mPortNr = 55956;
	String mIpAddres = "192.168.0.80";

	/** Main Panel for the entire page */
	JPanel mainPanel;
	/** panel with the slider to set a dimmer level */
	DimPanel pnlDim = new DimPanel();
	/** timer-object for auto-hiding the dimmer pane */
	Timer mTimer;

	/** Reference to the TDS Driver */
	TDS_Socket mSock = null;
	/** The Thread that handles the connection */
	Thread mConn = null;
	/** logged function groups to be retrieved */
	ArrayList<Integer> mLogs = new ArrayList<Integer>();

	int mWidth = 0;
	int mHeight = 0;

	/** Reference to the XML-Table */
	GuiTable tabel;

	/** 
	 * List of invalid (non-retrieved) item-values.
	 * Keys : HashKey
	 * Values : Item reference
	 * */
	Hashtable<HashKey, Item> mInvalid = new Hashtable<HashKey, Item>(100, 75.0f);

	/** 
	 * list of invalid item values grouped by function.
	 * Keys : Integer (function)
	 * Values : list with load addresses
	 */
	Hashtable<Integer, ArrayList<Integer>> mGroupInvalid = new Hashtable<Integer, ArrayList<Integer>>(15, 90.0f);

	/** label first on page, shows status for interface pages */
	static JLabel lblStatus;
	/** label first on page, asks to make a choice */
	JLabel lblChoice;

	/** Container for the items on one page */
	Hashtable<Integer, JPanel> mPagePanels = new Hashtable<Integer, JPanel>(6, 100.0f);
	/** function_nr of the active page */
	int mActivePageFnc = 0;
	/** 'Page'-object of the active page */
	Page mActivePage = null;

	/** us this to cancel the validation-thread */
	boolean mStop = false;

	JButton btnRel;
	JButton btnDim;
	JButton btnMot;
	JButton btnInp;
	JButton btnInt;
	JButton btnLog;

	JLabel lblVersion;
	JLabel lblPreLiminary;
	boolean mStarted = false;

	/** The Thread that refreshes the data */
	Thread validator;
	Thread ActIntThread;
	InterfaceTester ActIntTest;

	public void init() {

		// set layout to empty
		setLayout(null);

		mHeight = getSize().height;
		mWidth = getSize().width;

		// initialize main panel
		Container rp = getContentPane();
		mainPanel = new JPanel();
		mainPanel.setLayout(null);
		mainPanel.setBounds(0, 0, mWidth - 20, mHeight - 20);
		mainPanel.setBackground(Color.WHITE);

		mainPanel.setVisible(true);
		rp.add(mainPanel);

		// add navigation buttons
		btnRel = new JButton("Relays");
		btnDim = new JButton("Dimmers");
		btnInp = new JButton("Inputs");
		btnInt = new JButton("Interfaces");

		btnRel.setBounds(10, 10, 100, 25);
		btnDim.setBounds(10, 40, 100, 25);
		btnInp.setBounds(10, 70, 100, 25);
		btnInt.setBounds(10, 100, 100, 25);

		mainPanel.add(btnRel);
		mainPanel.add(btnDim);
		mainPanel.add(btnInp);
		mainPanel.add(btnInt);

		// create the message to make a choice
		lblChoice = new JLabel("Make your choice from the menu at the left");
		lblChoice.setFont(new Font("Arial", Font.BOLD, 16));
		lblChoice.setBounds(160, 20, mWidth - 180, 50);
		lblChoice.setBackground(Color.WHITE);
		mainPanel.add(lblChoice);

		// version info at the bottom-left
		lblVersion = new JLabel(GuiTable.mRuntimeVersion);
		lblPreLiminary = new JLabel("<HTML>PRELIMINARY<BR>VERSION</HTML>");
		lblPreLiminary.setForeground(Color.red);

		lblVersion.setBounds(10, mHeight - 50, 100, 25);
		lblPreLiminary.setBounds(10, mHeight - 95, 100, 50);

		mainPanel.add(lblPreLiminary);
		mainPanel.add(lblVersion);

		// add eventhandler for the relay-button
		btnRel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnPage_Clicked(NbtConstants.FNC_REL);
			}
		});
		// add eventhandler for the dimmer-button
		btnDim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnPage_Clicked(NbtConstants.FNC_DIM);
			}
		});

		// eventhandler for inputs button
		btnInp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnPage_Clicked(52);
			}
		});

		btnInt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnPage_Clicked(100);
			}
		});

		mTimer = new Timer();

		String codebase = getCodeBase().toString();
		if (codebase.startsWith("file"))
			// for testing offline
			codebase = "http://" + mIpAddres;
		else {
			// CONFIGURE
			mIpAddres = codebase.replaceAll("http://", "");
			mIpAddres = mIpAddres.replaceAll("/", "");
		}
		// Read filename as parameter
		String filename = getParameter("filename");

		LoadGuiTable(codebase, filename);

		/* Create the pages */
		for (int i = 0; i < tabel.mPages.size(); i++) {
			JPanel panel = new JPanel();

			// add panel to the hashtable
			mPagePanels.put(new Integer(tabel.mPages.get(i).mFnc), panel);

			panel.setLayout(new BorderLayout());
			panel.setBounds(120, 0, mWidth - 150, mHeight - 20);
			panel.setBackground(Color.WHITE);
			panel.setVisible(false);

			// hide other panels and dim panel on click
			panel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					Page_MouseClicked();
				}
			});

			// add panel to the main
			mainPanel.add(panel);

			// add items to the panel
			int count = tabel.mPages.get(i).mItems.size();
			if (count > 0) {

				int cols = (mWidth - 150);
				cols = cols / 300; // width of the columns
				if (cols < 1)
					cols = 1;

				// Items are placed column by column, so rows is the ceiling of items/cols. With
				// mWidth 800, cols = 650/300 = 2; 7 items give rows = 3, plus 1 for the remainder,
				// so 4.
				int rows = count / cols;
				if (count % cols != 0) // processing remaining items
					rows++;

				// save rows and columns
				tabel.mPages.get(i).mRows = rows;

				// add panel as container for the items (will be scrollable)
				JPanel pnl = new JPanel();
				pnl.setLayout(null);
				pnl.setPreferredSize(new Dimension((cols * 300) + 20, 20 + (rows * 35)));
				pnl.setBackground(Color.WHITE);

				pnl.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent evt) {
						Page_MouseClicked();
					}
				});
				// add scroll functionality
				JScrollPane jsp = new JScrollPane(pnl);
				/* add panel to panel */
				panel.add(jsp, 0);

				// add each items
				for (int j = 0; j < count; j++) {
					Item it = tabel.mPages.get(i).mItems.get(j);

					// add function logs
					if (!mLogs.contains(new Integer(it.mFnc)))
						mLogs.add(new Integer(it.mFnc));

					final CheckButton knop;
					// assign image if required
					if (it.mShowImage) {
						ImageIcon iconOn = new ImageIcon(GuiApplet.class.getResource("/Images/on.gif"));
						ImageIcon iconOff = new ImageIcon(GuiApplet.class.getResource("/Images/off.gif"));
						knop = new CheckButton(iconOn, iconOff, true, true);
					} else
						knop = new CheckButton(null, null, true, true);
					knop.setWait();
					knop.setBackground(null);
					knop.setContentAreaFilled(false);
					knop.setFocusPainted(false);

					knop.setRolloverEnabled(false);
					knop.setOpaque(false);
					knop.setBorder(null);
					knop.setHorizontalTextPosition(SwingConstants.CENTER);

					// column and row
					int col = j / rows;
					int row = j % rows;

					/* Xpos/Ypos store the upper-left position of the button */
					it.Xpos = 10 + (col * 300);
					it.Ypos = 10 + (row * 35);

					knop.setLocation(it.Xpos, it.Ypos);
					knop.setBounds(it.Xpos, it.Ypos, it.mWidth, it.mHeight);
					pnl.add(knop);

					// add eventhandler for the button
					final int item = j;
					final int page = i;
					knop.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnItem_clicked(evt, page, item);
						}
					});

					it.setButton(knop);

					if (it.mTextLoc != HSConstants.GEEN) {
						// where is the center of the button
						int Xc = it.Xpos + (it.mWidth / 2);
						int Yc = it.Ypos + (it.mHeight / 2);
						// add the text
						JLabel lbl = new JLabel();

						lbl.setText(it.mName);
						lbl.setBackground(null);
						lbl.setOpaque(false);
						lbl.setBorder(null);
						lbl.setMaximumSize(new Dimension(250, 40));
						lbl.setSize(lbl.getPreferredSize());

						// don't allow labels to become too big!!!!
						if (lbl.getWidth() > lbl.getMaximumSize().width)
							lbl.setSize(lbl.getMaximumSize().width, lbl.getHeight());

						// also attach tooltip to text
						lbl.setToolTipText(it.mName);

						// height and with of the image
						int Ih = it.mImgHeight;
						int Iw = it.mImgWidth;
						// height and with of the label
						int Lw = lbl.getWidth();
						int Lh = lbl.getHeight();
						int x;
						int y;
						// top-left position of the label
						switch (it.mTextLoc) {
							case HSConstants.BOVEN:
								// above
								x = Xc - (Lw / 2);
								y = Yc - (Ih / 2) - Lh - 5;
								break;
							case HSConstants.RECHTS:
								// right
								x = Xc + (Iw / 2) + 5;
								y = Yc - (Lh / 2);
								break;
							case HSConstants.ONDER:
								// below
								x = Xc - (Lw / 2);
								y = Yc + (Ih / 2) + 5;
								break;
							case HSConstants.LINKS:
								// left
								x = Xc - (Iw / 2) - Lw - 5;
								y = Yc - (Lh / 2);
								break;
							default:
								// center
								x = Xc - (Lw / 2);
								y = Yc - (Lh / 2);
								break;
						}

						lbl.setLocation(x, y);
						it.mLabel = lbl;
						pnl.add(lbl);
					}

					// show
					it.getButton().setVisible(true);
					if (it.mLabel != null)
						it.mLabel.setVisible(true);
				}
			}

			// add interfaces to the panel
			if (tabel.mPages.get(i).mInterfaces != null) {
				DefaultTableModel tableModel = new DefaultTableModel(new String[] { "Address", "Name", "Result", "Remark" }, 0);
				tabel.mPages.get(i).mTableModel = tableModel;
				JTable intTable = new JTable(tableModel);
				tabel.mPages.get(i).mTable = intTable;
				// set table to read-only
				intTable.setEnabled(false);

				for (int k = 0; k < 4; k++) {
					// column 0 and 2
					if (k == 0 || k == 2)
						intTable.getColumnModel().getColumn(k).setMaxWidth(100);
					else
						intTable.getColumnModel().getColumn(k).setMinWidth(100);
				}
				// add scroll functionality
				JScrollPane scrollpane = new JScrollPane(intTable);
				Insets ins = panel.getInsets();
				Dimension s = new Dimension(ins.right - ins.left, ins.bottom - ins.top - 30);
				scrollpane.setBackground(Color.WHITE);
				scrollpane.setPreferredSize(s);

				panel.add(scrollpane, BorderLayout.CENTER);
				// lblStatus is static and created for each interface page, so SetStatusLabel
				// writes to the label of the last interface page built.
				lblStatus = new JLabel("");
				lblStatus.setPreferredSize(new Dimension(100, 25));
				panel.add(lblStatus, BorderLayout.SOUTH);

				scrollpane.setVisible(true);

			}
		}

	}

	public void start() {
	}

	/** called by the BtnConnect-event handler */
	public boolean btnConnect_Clicked() {
		// make a connection to the controller
		if (Connect()) {
			mStarted = true;

			lblChoice.setVisible(false);

			System.out.println("connection made");
			// if there is an existing connection thread, reuse it
			if (mConn == null || !mConn.isAlive()) {
				mConn = new Thread(mSock);
				mConn.start();
			}
			// set log-requests
			SetLogs();
			// Start validation thread
			mStop = false;
			if ((validator == null) || !validator.isAlive()) {
				validator = new Thread(new GUIUpdater());
				validator.setPriority(3);
				validator.start();
			}
			mStarted = true;
			lblChoice.setVisible(false);
			return true;
		} else {
			JOptionPane.showMessageDialog(this, "Failed to make a connection, please wait a couple of seconds and try again", "JALROVAN DOMOTICS SYSTEM",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}

	// Disconnect on Stop
	public void stop() {
		// the next page click connects again
		mStarted = false;
		// cancel the thread
		if (mSock != null && mSock.isConnected()) {
			mSock.close();
			try {
				mConn.join(250);
			} catch (Exception ex) {
				System.out.println("error closing the connection");
			}
		}
		if ((validator != null) && validator.isAlive()) {

			// The flag is set before interrupting, so the loop sees it after the sleep is cut
			// short. Each join waits at most 250 ms.
			mStop = true;

			try {
				// say that we need to stop
				validator.interrupt();
				validator.join(250);
			} catch (Exception e) {
				System.out.println("error stopping validator thread");
			}
		}
	}

	/** sets log properties for the items */
	private void SetLogs() {
		Iterator<Integer> it = mLogs.iterator();
		while (it.hasNext()) {
			int lognr = it.next();
			mSock.FunctionLog(lognr, 0xff);
		}
	}

	private void LoadGuiTable(String codebase, String filename) {

		XmlReader r = new XmlReader(codebase, filename);

		// proces the file
		tabel = r.Read();
		// Without a table no page can be built, so the applet exits immediately.
		if (tabel == null) {
			System.out.println("failed to read table");
			System.exit(0);
		}
		// the xml-retriever does not build reference list automatically!
		tabel.BuildReferenceList();

		// create a list of invalid items
		InvalidateAll(true);
	}

	/** Creates a list of invalid items
	 * @param setlevel sets also all levels to -1*/
	private void InvalidateAll(boolean setlevel) {

		/* remove all old data */
		mInvalid.clear();
		mGroupInvalid.clear();
		Enumeration<ArrayList<Item>> e = tabel.mIRefs.elements();

		while (e.hasMoreElements()) {
			ArrayList<Item> items = e.nextElement();
			Item it = items.get(0);

			if (setlevel)
				for (Iterator<Item> i = items.iterator(); i.hasNext();) {
					Item ite = i.next();
					ite.setLevel(-1);
				}

			Integer fnc = new Integer(it.mFnc);
			ArrayList<Integer> outputs;

			if (mGroupInvalid.containsKey(fnc))
				outputs = mGroupInvalid.get(fnc);
			else {
				outputs = new ArrayList<Integer>();
				mGroupInvalid.put(fnc, outputs);
			}
			outputs.add(new Integer(it.mLd));
			if (fnc.intValue() == 52)
				System.out.println("Add fnc " + fnc + " ld " + it.mLd);
		}

	}

	/** 
	 * Sets an item to the desired level
	 * @param fnc function number
	 * @param ld logical address of the loads
	 * @param lvl level
	 */
	public void SetItem(int fnc, int ld, int lvl) {
		byte setting = 0x00;
		// Create a TDS-Event key
		HashKey key = new HashKey(fnc, ld);

		// get the needed items and set the new value to -1
		ArrayList<Item> itemlist = tabel.mIRefs.get(key);
		if (itemlist != null)
			for (int i = 0; i < itemlist.size(); i++)
				itemlist.get(i).setLevel(-1);
		// add it to the invalid list
		// all items are referenced by one item will be updated later
		if (!mInvalid.containsKey(key))
			mInvalid.put(key, itemlist.get(0));

		// Dimmers get the requested level itself, and values above 127 become negative bytes with
		// the same bits. Any other function only distinguishes off (0) from on, so the 255 sent by
		// a toggle just means "on".
		switch (fnc) {
			// do not toggle dimmers
			case NbtConstants.FNC_DIM:
				setting = (byte) lvl;
				break;
			default:
				if (lvl == 0)
					setting = NbtConstants.LVL_OFF;
				else
					setting = NbtConstants.LVL_ON;
				break;
		}
		mSock.FunctionSet((byte) GuiTable.mCentrale, fnc, ld, setting, true);
	}

	/** Aanmaken van een inteface-test completeren. */
	public void TestInterfaces() {
		if (mActivePage.mTableModel != null) {
			mActivePage.mTableModel.setRowCount(0);
			mActivePage.mTableModel.fireTableDataChanged();
		}
		ActIntTest = new InterfaceTester(mSock, tabel.mBusses);
		ActIntThread = new Thread(ActIntTest);
		ActIntThread.start();
	}

	/**
	 * Central numbers 1..10 map to letters A..J, and anything else stays 'A'. Numbers from 100 up
	 * are outputs with 100 subtracted. For example, cen 2, bus 1, nr 105 gives "B1   O05" and nr 7
	 * gives "I07".
	 */
	private String GetAdresString(int cen, int bus, int nr) {
		char centrale = 'A';
		switch (cen) {
			case 1:
				centrale = 'A';
				break;
			case 2:
				centrale = 'B';
				break;
			case 3:
				centrale = 'C';
				break;
			case 4:
				centrale = 'D';
				break;
			case 5:
				centrale = 'E';
				break;
			case 6:
				centrale = 'F';
				break;
			case 7:
				centrale = 'G';
				break;
			case 8:
				centrale = 'H';
				break;
			case 9:
				centrale = 'I';
				break;
			case 10:
				centrale = 'J';
				break;
		}
		int adr = nr;
		if (adr >= 100)
			adr = adr - 100;
		String adstr = "" + adr;
		while (adstr.length() < 2)
			adstr = "0" + adstr;

		if (nr >= 100)
			adstr = "O" + adstr;
		else
			adstr = "I" + adstr;
		return centrale + "" + bus + "   " + adstr;
	}

	public static void SetStatusLabel(String text) {
		lblStatus.setText(text);
	}

	/** handler for status reports without a central unit */
	private void UpdateGUI(int fnc, int nr, int val) {
		// Reports without a central unit are treated as coming from central 1.
		UpdateGUI((byte) 1, fnc, nr, val);
	}

	/** handler for status reports of LCN-driver */
	public void UpdateGUI(byte cen, int fnc, int nr, int lvl) {

		HashKey key = new HashKey(fnc, nr);
		Integer o_fnc = new Integer(fnc);

		// Once a report arrives, its address leaves both invalid lists. An empty function group is
		// removed entirely, so GUIUpdater stops sending group requests for it.
		if (mGroupInvalid.containsKey(o_fnc)) {
			ArrayList<Integer> outputs = mGroupInvalid.get(o_fnc);
			if (outputs.contains(new Integer(nr)))
				outputs.remove(new Integer(nr));

			if (outputs.size() == 0)
				mGroupInvalid.remove(o_fnc);
		}

		if (mInvalid.containsKey(key)) {
			mInvalid.remove(key);
		}

		// Dimmer levels are also kept in mDimmers, which seeds a new DimPanel. An open panel for
		// the same address follows the report live.
		switch (fnc) {
			case NbtConstants.FNC_DIM:
				tabel.mDimmers.put(new Integer(nr), lvl);

				if (this.pnlDim != null && this.pnlDim.mLd == nr)
					this.pnlDim.setLevel(lvl);
				break;
		}

		if (key != null)
			synchronized (tabel) {
				if (tabel.mIRefs.containsKey(key)) {
					ArrayList<Item> itemlist = tabel.mIRefs.get(key);

					for (int i = 0; i < itemlist.size(); i++)
						itemlist.get(i).setLevel(lvl);
				}
			}
	}

	/** Handler for retrieved interface info */
	public void UpdateInterface(int[] data) {
		int cen = data[0];
		int bus = data[1];
		int adr = data[2];
		if (adr < 0)
			adr += 256; // HELA TDS PROBLEM!!!!!GETEDITTE DATA LAGER DAN 127
		int err = data[3];
		// Big-endian combination of two bytes, e.g. data[4]=1 and data[5]=44 gives 300. This holds
		// only while data[5] is in 0..255.
		int tds = (data[4] * 256) | data[5];
		int version = 0;

		String adres = GetAdresString(cen, bus, adr);
		String errStr = "OK";
		String remark = "";
		String name = "???";

		// interface-name and TDS-number are unknowns for full default interfaces
		if (mActivePage.mInterfaces != null && mActivePage.mInterfaces.containsKey(new BusAddress((byte) data[1], (byte) data[2]))) {
			Interface interf = mActivePage.mInterfaces.get(new BusAddress((byte) data[1], (byte) data[2]));

			name = "TDS" + interf.mTDS + " " + interf.mName;
			// Status Error
			if (err <= 100) {
				if (err != 0)
					remark = "Tries = " + err + ", ";
				if (!(tds == 0 || tds == interf.mTDS))
					remark = remark + "Found TDS" + tds;
			} else if (err == 0x6f) {
				errStr = "ERROR";
				remark = "Interface not found";
			} else if (err == 0xff) {
				errStr = "ERROR";
				remark = "Status Unknown";
			} else {
				errStr = "ERROR";
				remark = "ERROR (nr " + err + ")";
			}
		} else // interfaces that are not present..
		{
			// For addresses the page does not list, a reply with err up to 100 means something
			// answered where nothing is expected. 0x6f adds no row at all, and 0xff adds a row
			// with "OK" and an empty remark.
			if (err <= 100) {
				errStr = "ERROR";
				remark = "Interface found";
				if (tds != 0)
					remark = remark + " (TDS" + tds + ")";
			} else if (err == 0xff) // not receiving
			{
			} else if (err == 0x6f) {
				// do nothing
				return;
			} else {
				errStr = "ERROR";
				remark = "Bus error (nr " + err + ")";
			}
		}
		// if its a valid address, add to list.
		if (mActivePage.mTableModel != null) {
			mActivePage.mTableModel.addRow(new String[] { adres, name, errStr, remark });
			mActivePage.mTableModel.fireTableDataChanged();
		}
	}

	public boolean Connect() {
		/* ESTABLISH CONNECTION TO THE DEVICE via socket */

		if (mSock == null) {
			mSock = new TDS_Socket(mIpAddres, mPortNr);

			// Create report listener for change events
			mSock.addReportListener(new ReportListener() {
				public void ReportOccurred(int fnc, int nr, int val) {
					UpdateGUI(fnc, nr, val);
				}
			});

			// Create report listener for interface events
			mSock.addInterfaceListener(new InterfaceListener() {
				public void InterfaceReport(int[] data) {
					UpdateInterface(data);
				}
			});

			// Create report listener for Centrale-group functions
			mSock.addExtendedReportListener(new ExtendedReportListener() {
				public void ReportOccurred(byte cen, int fnc, int nr, int val) {
					UpdateGUI(cen, fnc, nr, val);
				}
			});

		}

		// Connect socket, try 3 times

		for (int i = 0; i < 3; i++) {
			if (mSock.Connect())
				return true;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			} // delay

		}
		return false;
	}

	/** checks if the server is reachable and retrieves unvalidated data */
	private class GUIUpdater implements Runnable {
		/**
		 * Every 5 seconds it first requests whole function groups, then each remaining invalid key
		 * separately, and then the log for the active page. mStop is checked between single
		 * requests and before sleeping, so stop() ends the loop within one request.
		 */
		public void run() {
			while (true) {
				if (mSock.isConnected()) {
					if (mGroupInvalid.size() > 0) {
						Enumeration<Integer> e = mGroupInvalid.keys();
						while (e.hasMoreElements()) {
							Integer fnc = e.nextElement();

							mSock.FunctionGroupGet((byte) GuiTable.mCentrale, fnc, mGroupInvalid.get(fnc));
						}
					}
					if (mInvalid.size() > 0) {
						try {
							// IndexOutOfBoundsException from the log request is ignored so the
							// polling loop keeps running.
							mSock.FunctionLog(mActivePageFnc, 0xff);
						} catch (IndexOutOfBoundsException iex) {
						}
						// check each item, and retrieve their status
						Enumeration<HashKey> e = mInvalid.keys();
						while (e.hasMoreElements()) {
							if (mStop)
								return;
							HashKey key = e.nextElement();
							mSock.FunctionGet((byte) GuiTable.mCentrale, key.mFnc, key.mLd);
						}
					} else {
						try {
							// all items are valid, only retrieve watch-window...
							mSock.FunctionLog(mActivePageFnc, 0xff);
						} catch (IndexOutOfBoundsException ex) {
						}
					}

					try {
						// wait 5 seconds, ore until stopped
						if (mStop)
							return;
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
					}
				} else {
					// the socket is closed when stopping, so check the stop flag here too
					if (mStop)
						return;
				}
			}
		}
	}

	public void btnItem_clicked(ActionEvent evt, int page, int item) {
		// remove popup
		pnlPop_FocusLost(false);

		// handle item-click
		Item it = tabel.mPages.get(page).mItems.get(item);
		final int fnc = it.mFnc;
		final int ld = it.mLd;
		final int level = it.getLevel();

		// if no level is known, don't allow  changes
		if (level == -1)
			return;

		switch (fnc) {
			case NbtConstants.FNC_DIM:
				// place the dimmer panel next to the button

				final int br = 99;
				final int ho = 289;
				CheckButton btn = (CheckButton) evt.getSource();
				Point center = btn.getCenter();
				Point p = CalculateLocation(center, br, ho);
				pnlDim = new DimPanel(this, br, ho, ld, tabel.mDimmers.get(new Integer(ld)), it.mReadOnly);
				pnlDim.setBounds(p.x, p.y, br, ho);

				mPagePanels.get(new Integer(mActivePageFnc)).add(pnlDim);
				mPagePanels.get(new Integer(mActivePageFnc)).setComponentZOrder(pnlDim, 0);
				mPagePanels.get(new Integer(mActivePageFnc)).invalidate();

				// A cancelled java.util.Timer cannot schedule again, so a fresh Timer is created
				// every time.
				mTimer = new Timer();
				mTimer.schedule(new PopWatcher(), 10000);
				break;
			default:
				// disable control in read-only mode
				if (!it.mReadOnly) {
					// just toggle
					if (level > 0)
						SetItem(fnc, ld, 0);
					else
						SetItem(fnc, ld, 255);
				}
				break;
		}
	}

	public void btnPage_Clicked(int page) {
		// wait until the socket has connected

		if ((mStarted == false) && (btnConnect_Clicked() == false))
			return;

		// return if no page-changed is needed
		if (page == mActivePageFnc)
			return;

		// remove the dimmmer-panel
		pnlPop_FocusLost(false);

		// cancel active interface-test
		if (ActIntThread != null && ActIntThread.isAlive())
			ActIntTest.mStopRunning = true;

		// always hide the existing page, even if not needed
		try {
			mPagePanels.get(new Integer(mActivePageFnc)).setVisible(false);
		} catch (Exception e) {
		}

		// first change the activated panel ,then show it
		mActivePageFnc = page;
		mPagePanels.get(new Integer(mActivePageFnc)).setVisible(true);

		// remember object for interface retrieval
		for (int i = 0; i < tabel.mPages.size(); i++)
			if (tabel.mPages.get(i).mFnc == mActivePageFnc) {
				mActivePage = tabel.mPages.get(i);
				break;
			}

		mPagePanels.get(new Integer(mActivePageFnc)).repaint(100);

		// if it concerns interfaces, start the interface test
		if (mActivePageFnc == 100) {
			TestInterfaces();
		}
	}

	/** hide other panels and dim panel on click */
	private void Page_MouseClicked() {
		pnlPop_FocusLost(false);
	}

	private Point CalculateLocation(Point center, int br, int ho) {
		// gets a correct location for the slider (especially the height);
		// it is better when the panel runs beneath the item, but sometimes there is no room
		// therefore we also use the form's dimensions, assuming the design is correct

		int breedte = tabel.mBreedte - tabel.mLinks;
		int hoogte = tabel.mHoogte - tabel.mBoven;

		int ypos = center.y - ho;

		// Placed below the centre only when placing it above would leave it within ho/20 of the
		// top and it still fits the form height. With ho 289 that threshold is 14 pixels.
		if (ypos < (ho / 20) && center.y + ho < hoogte)
			ypos = center.y;

		int xpos = center.x - br;
		// Same rule horizontally, with a threshold of br/10, which is 9 pixels for a width of 99.
		if (xpos < (br / 10) && center.x + br < breedte) {
			xpos = center.x; // change position to a middle position
		}
		return new Point(xpos, ypos);
	}

	/** hides the popup menu, causes deletion 
	 * @param thread true when called from the timer thread; otherwise the timer is cancelled
	 */
	private void pnlPop_FocusLost(boolean thread) {
		// Called from the timer thread with true, where cancelling is unnecessary. Any other
		// caller cancels the pending close first.
		if (thread == false)
			// cancel the timer
			mTimer.cancel();

		try {
			if (pnlDim != null) {
				mPagePanels.get(new Integer(mActivePageFnc)).remove(pnlDim);
			}
		} catch (NullPointerException npe) {
		}
		// destroy dim panel
		pnlDim = null;

		// repaint on the active page
		if (mPagePanels.containsKey(new Integer(mActivePageFnc)))
			mPagePanels.get(new Integer(mActivePageFnc)).repaint();
	}

	/** event handler of the panel, click resets the timer */
	public void pnlPop_Clicked() {
		mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new PopWatcher(), 10000);
	}

	/** Closes the dimpanel if no action is done */
	private class PopWatcher extends TimerTask {
		public void run() {
			pnlPop_FocusLost(true);
		}
	}
}
