package lorsalor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Item button that paints its on or off image stretched to its size. While waiting (level not yet
 * known) it shows a gray frame instead; without images a frame in the state's colour.
 */
public class CheckButton extends JButton {

    ImageIcon mImageOn;
    ImageIcon mImageOff;
    boolean mState;
    boolean mWait = false;

    public CheckButton(ImageIcon imageon, ImageIcon imageoff, boolean state, boolean enabled) {
        super();
        mImageOn = imageon;
        mImageOff = imageoff;
        mState = state;
        setEnabled(enabled);
    }

    /** level not yet known */
    public void setWait() {
        mWait = true;
        repaint();
    }

    /** shows the state, and ends the waiting state */
    public void setState(boolean state) {
        mState = state;
        mWait = false;
        repaint();
    }

    /** centre of the button in its parent */
    public Point getCenter() {
        return new Point(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

    public void paint(Graphics g) {
        super.paint(g);
        ImageIcon image = mState ? mImageOn : mImageOff;
        if (mWait || image == null) {
            g.setColor(mWait ? Color.LIGHT_GRAY : mState ? Color.GREEN : Color.RED);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        } else
            g.drawImage(image.getImage(), 0, 0, getWidth(), getHeight(), this);
    }
}
