package Tables;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class Page {
	public int mFnc;
	public ArrayList<Item> mItems = new ArrayList<Item>();
	public int mRows;
	/** interfaces by bus and address; null on a page without interfaces */
	public Hashtable<BusAddress, Interface> mInterfaces = null;
	public DefaultTableModel mTableModel;
	public JTable mTable;
}
