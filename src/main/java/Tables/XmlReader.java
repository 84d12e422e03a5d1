/*
 * Fetches the screen table as XML from a URL built from a code base and a file name, parses it
 * with the standard DOM parser and fills a new GuiTable. Root attributes give the central unit and
 * the form geometry, bus elements mark the buses to scan, and each page element yields its items
 * and a table of its interfaces keyed by bus and address. Any failure, whether network, parsing or
 * number format, is printed and gives a null result.
 */
package Tables;

import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the screen table, a file relative to the code base, into a GuiTable. */
public class XmlReader {
	String mCodebase;
	String mFilename;

	public XmlReader(String codebase, String filename) {
		mCodebase = codebase;
		mFilename = filename;
	}

	/** @return the table, or null when the file can not be read */
	public GuiTable Read() {
		try {
			URL url = new URL(new URL(mCodebase), mFilename);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getDocumentElement();

			GuiTable table = new GuiTable();
			// The central unit is a static field, so reading a table changes it for all GuiTable
			// users.
			GuiTable.mCentrale = Number(root, "centrale", 1);
			table.mBreedte = Number(root, "width", 0);
			table.mHoogte = Number(root, "height", 0);
			table.mLinks = Number(root, "left", 0);
			table.mBoven = Number(root, "top", 0);

			NodeList busses = root.getElementsByTagName("bus");
			for (int i = 0; i < busses.getLength(); i++)
				table.mBusses[Number((Element) busses.item(i), "nr", 1) - 1] = true;

			NodeList pages = root.getElementsByTagName("page");
			for (int i = 0; i < pages.getLength(); i++) {
				Element p = (Element) pages.item(i);
				Page page = new Page();
				page.mFnc = Number(p, "fnc", 0);

				// getElementsByTagName searches all descendants of the page element, not only its
				// direct children.
				NodeList items = p.getElementsByTagName("item");
				for (int j = 0; j < items.getLength(); j++) {
					Element e = (Element) items.item(j);
					Item it = new Item();
					// An item without its own fnc attribute takes the fnc of its page.
					it.mFnc = Number(e, "fnc", page.mFnc);
					it.mLd = Number(e, "ld", 0);
					it.mName = e.getAttribute("name");
					it.mShowImage = "true".equals(e.getAttribute("image"));
					it.mTextLoc = Number(e, "text", 0);
					it.mWidth = Number(e, "width", 25);
					it.mHeight = Number(e, "height", 25);
					// The image size defaults to the item size read just above, which itself
					// defaults to 25.
					it.mImgWidth = Number(e, "imgwidth", it.mWidth);
					it.mImgHeight = Number(e, "imgheight", it.mHeight);
					it.mReadOnly = "true".equals(e.getAttribute("readonly"));
					page.mItems.add(it);
				}

				NodeList interfaces = p.getElementsByTagName("interface");
				for (int j = 0; j < interfaces.getLength(); j++) {
					Element e = (Element) interfaces.item(j);
					Interface interf = new Interface();
					interf.mTDS = Number(e, "tds", 0);
					interf.mName = e.getAttribute("name");
					if (page.mInterfaces == null)
						page.mInterfaces = new Hashtable<BusAddress, Interface>();
					// Bus and address are cut to a byte; a repeated pair replaces the earlier
					// interface.
					page.mInterfaces.put(new BusAddress((byte) Number(e, "bus", 1), (byte) Number(e, "address", 0)), interf);
				}
				table.mPages.add(page);
			}
			return table;
		} catch (Exception e) {
			System.out.println("XmlReader: " + e);
			return null;
		}
	}

	/** an attribute as number, def when it is missing */
	private int Number(Element e, String name, int def) {
		String value = e.getAttribute(name);
		// DOM returns an empty string for a missing attribute, so def is used; a non-numeric value
		// throws NumberFormatException, which Read catches.
		if (value.length() == 0)
			return def;
		return Integer.parseInt(value);
	}
}
