/*
 * Plain record of one interface: its TDS number and display name.
 */
package Tables;

public class Interface {
	public int mTDS;
	public String mName;
}
