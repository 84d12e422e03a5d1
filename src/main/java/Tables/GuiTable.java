package Tables;

import lorsalor.HashKey;

import java.util.ArrayList;
import java.util.Hashtable;

/** The screen table: pages with their items and interfaces, as read by XmlReader. */
public class GuiTable {
	/** version shown on the applet, known before any table is read */
	public static String mRuntimeVersion = "Version 1.0";
	/** central unit that the requests go to */
	public static int mCentrale = 1;
	/** use a Chinese font for the texts */
	public static boolean Chinese = false;

	public ArrayList<Page> mPages = new ArrayList<Page>();
	/** buses 1 to 4 that the interface scan searches */
	public boolean[] mBusses = new boolean[4];

	/** form size and its offset */
	public int mBreedte;
	public int mHoogte;
	public int mLinks;
	public int mBoven;

	/** 
	 * Keys : HashKey (fnc, ld)
	 * Values : list of all items on all pages with that pair
	 */
	public Hashtable<HashKey, ArrayList<Item>> mIRefs = new Hashtable<HashKey, ArrayList<Item>>();
	/** last known level of each dimmer, by load */
	public Hashtable<Integer, Integer> mDimmers = new Hashtable<Integer, Integer>();

	public void BuildReferenceList() {
		mIRefs.clear();
		for (Page page : mPages)
			for (Item it : page.mItems)
				mIRefs.computeIfAbsent(new HashKey(it.mFnc, it.mLd), key -> new ArrayList<Item>()).add(it);
	}
}
