/*
 * Base JPanel for popups that stores an icon number and a read-only flag, and gives subclasses
 * no-op SetFnc and setVisible hooks to override.
 */
package Jalrovan;

import javax.swing.JPanel;

public abstract class PopUpPanel extends JPanel {
    boolean mUpdated = false;
    int mIcon;
    boolean mReadOnly;

    public PopUpPanel(int icon, boolean ro) {
        super();
        mIcon = icon;
        mReadOnly = ro;
    }

    public void SetFnc(int fnc, int ld, double lvl) {

    }

    public void setVisible(boolean vis) {

        super.setVisible(vis);
    }
}
