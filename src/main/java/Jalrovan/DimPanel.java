/*
 * Shows a vertical dimmer popup for one dimmer, identified by mLd, and sends the level the user
 * chooses to the applet. Init lays out, with absolute positions, an ON button at the top, an OFF
 * button at the bottom, and a scale image between them that holds a draggable slider button.
 * Clicking the scale, releasing the slider or pressing a button turns a position or fixed level
 * into a 0–100 value and passes it to mApplet.SetItem. Dragging the slider only moves it. setLevel
 * is the one place that places the slider, sets its "%" text and lights the ON or OFF button, and
 * setVisible refreshes it from the applet's dimmer table each time the panel is shown.
 */
package Jalrovan;

import lorsalor.HashKey;
import lorsalor.NbtConstants;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class DimPanel extends PopUpPanel {
    GuiApplet mApplet = null;


    int mLd;
    private int mLevel;
    PageButton btnOff;
    PageButton btnOn;
    PageButton btnLevel;
    boolean mValueAdjusting = false;
    boolean mMoving = false;

    /**
     * Builds no child components, so setLevel and the click handlers are only usable after the
     * six-argument constructor.
     */
    public DimPanel() {
        super(1, false);
    }

    public DimPanel(GuiApplet appl, int br, int ho, int ld, int level, boolean ro) {
        super(1, ro);
        mApplet = appl;
        Init(br, ho, ld, level);
    }

    /**
     * The scale label is 94 pixels shorter than the panel because the two 45-pixel buttons plus
     * small gaps sit above and below it; the slider is added to the label, so its bounds are in
     * label coordinates.
     */
    private void Init(int br, int ho, int ld, int level) {
        setLayout(null);
        mLd = ld;
        mLevel = level;

        setSize(br, ho);

        ImageIcon on;
        ImageIcon off;

        on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOn-on.gif"));
        off = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOn-off.gif"));

        if (mLevel == NbtConstants.LVL_ON)
            btnOn = new PageButton(on, off, true, "ON", 29);
        else
            btnOn = new PageButton(on, off, false, "ON", 29);
        btnOn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                BtnOn_MouseClicked();
            }
        });

        add(btnOn);
        btnOn.setBounds(0, 0, br, 45);

        on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOff-on.gif"));
        off = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOff-off.gif"));

        if (mLevel == NbtConstants.LVL_OFF)
            btnOff = new PageButton(on, off, true, "OFF", 25);
        else
            btnOff = new PageButton(on, off, false, "OFF", 25);
        btnOff.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                BtnOff_MouseClicked();
            }
        });
        add(btnOff);
        btnOff.setBounds(0, 244, br, 45);


        on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerScale.gif"));

        JLabel lblScale = new JLabel(on);
        lblScale.setBounds(0, 47, br, ho - 94);
        add(lblScale);
        lblScale.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                lblScale_MouseClicked(evt.getPoint().y);
            }

        });

        on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerSlider-on.gif"));
        off = on;

        btnLevel = new PageButton(on, off, true, "Val", 28, new Font("Arial", Font.BOLD, 18));
        lblScale.add(btnLevel);

        btnLevel.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                btnLevel_MouseReleased(evt.getPoint().y);
            }

        });
        btnLevel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                btnLevel_MouseMoved(evt.getPoint().y);
            }
        });
        // Must run after btnOn, btnOff and btnLevel exist, because setLevel positions the slider
        // and sets the state of both buttons.
        setLevel(mLevel);

        setOpaque(false);
    }


    private void BtnOn_MouseClicked() {

        // pnlPop_Clicked is reported even for a read-only panel; only the level change is blocked.
        if (mApplet == null) return;
        mApplet.pnlPop_Clicked();
        if (mReadOnly) return;
        mApplet.SetItem(NbtConstants.FNC_DIM, mLd, NbtConstants.LVL_ON);
    }


    private void BtnOff_MouseClicked() {

        if (mApplet == null) return;
        mApplet.pnlPop_Clicked();
        if (mReadOnly) return;
        mApplet.SetItem(NbtConstants.FNC_DIM, mLd, NbtConstants.LVL_OFF);
    }


    /**
     * The y value is relative to the scale label; the 22-pixel offset and the 0–152 clamp match
     * the slider travel used by setLevel. Example: a release at y=98 becomes 76, and
     * (152-76)*100/152 gives 50 with integer division.
     */
    private void lblScale_MouseClicked(int y) {

        y -= 22;
        if (y < 0) y = 0;
        if (y > 152) y = 152;
        int level = (152 - y) * 100 / 152;

        if (mApplet == null) return;
        mApplet.pnlPop_Clicked();
        if (mReadOnly) return;
        mApplet.SetItem(NbtConstants.FNC_DIM, mLd, level);
    }

    /**
     * Ignores the event's y and reads the slider's top edge instead, which dragging has already
     * moved. Example: top 1 gives 151*100/152.0 = 99.34, rounded to 99; top 0 gives 100.
     */
    private void btnLevel_MouseReleased(int y) {
        y = btnLevel.getLocation().y;
        if (y < 0) y = 0;
        int level = Math.round((152 - y) * 100 / (float) 152);


        if (mApplet == null) return;
        mApplet.pnlPop_Clicked();
        if (mReadOnly) return;
        mApplet.SetItem(NbtConstants.FNC_DIM, mLd, level);
    }

    /**
     * The event y is relative to the slider, so its own top is added to get label coordinates, and
     * 22 is taken off so the slider stays centred under the pointer. Example: slider at 40, drag
     * at y=30 gives 40+30-22 = 48. With no applet, the slider still moves.
     */
    private void btnLevel_MouseMoved(int y) {

        if (mApplet != null) {
            mApplet.pnlPop_Clicked();
            if (mReadOnly) return;
        }


        y += btnLevel.getLocation().y - 22;
        if (y < 0) y = 0;
        if (y > 152) y = 152;
        btnLevel.setBounds(0, y, 99, 43);
    }

    public void setLevel(int level) {

        mLevel = level;
        btnLevel.mText = level + "%";

        // Maps 100 to 0 (top), 50 to 76 and 0 to 152 (bottom).
        int y = 152 - (int) (152.0F * level / 100);

        btnLevel.setBounds(0, y, 99, 43);

        // Only exactly 100 lights ON and exactly 0 lights OFF; any level between leaves both
        // unlit.
        if (level == NbtConstants.LVL_ON) {
            btnOn.setState(true);
            btnOff.setState(false);
        } else if (level == NbtConstants.LVL_OFF) {
            btnOn.setState(false);
            btnOff.setState(true);
        } else {
            btnOn.setState(false);
            btnOff.setState(false);
        }

        repaint();
    }


    /**
     * The function and dimmer arguments are ignored; the level is truncated to an int.
     */
    public void SetFnc(int fnc, int ld, double lvl) {

        setLevel((int) lvl);
    }


    public ArrayList<HashKey> getKeys() {
        ArrayList<HashKey> keys = new ArrayList<HashKey>();
        keys.add(new HashKey(NbtConstants.FNC_DIM, mLd));
        return keys;
    }

    /**
     * Reads the level stored for mLd in the applet's dimmer table before showing, so the slider
     * reflects the latest value each time the popup opens.
     */
    public void setVisible(boolean vis) {

        if (vis && mApplet != null) {
            setLevel(mApplet.tabel.mDimmers.get(new Integer(mLd)).intValue());
        }
        super.setVisible(vis);
    }

}
