/*
 * A JButton that draws one of two images stretched over its whole area, chosen by mState, and then
 * draws mText in gray, centred horizontally, at the fixed baseline mBaseLine. setState does not
 * repaint, so callers repaint after changing it, as DimPanel.setLevel does.
 */
package Jalrovan;

import Tables.GuiTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class PageButton extends JButton {

    ImageIcon mImageOn;
    ImageIcon mImageOff;
    String mText;
    boolean mState;
    Font mFont;

    int mBaseLine;

    public PageButton(ImageIcon imageon, ImageIcon imageoff, boolean state, String text, int bs) {
        super();
        mImageOff = imageoff;
        mImageOn = imageon;
        mState = state;
        mText = text;
        mBaseLine = bs;

        // GuiTable.Chinese selects a monospaced font instead of Arial at the same size.
        if (GuiTable.Chinese)
            mFont = new Font("Monospaced", Font.BOLD, 15);
        else
            mFont = new Font("Arial", Font.BOLD, 15);
    }

    public PageButton(ImageIcon imageon, ImageIcon imageoff, boolean state, String text, int bs, Font font) {
        super();
        mImageOff = imageoff;
        mImageOn = imageon;
        mState = state;
        mText = text;
        mBaseLine = bs;
        mFont = font;

    }

    public void setState(boolean state) {
        mState = state;
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (mState)
            g.drawImage(mImageOn.getImage(), 0, 0, getWidth(), getHeight(), this);
        else
            g.drawImage(mImageOff.getImage(), 0, 0, getWidth(), getHeight(), this);
        g.setFont(mFont);
        FontMetrics fm = g.getFontMetrics(mFont);
        double width = fm.getStringBounds(mText, g).getWidth();

        g.setColor(new Color(100, 100, 100));


        // Centres the text: on a 99-pixel-wide button with 40-pixel text, x = 49 - 20 = 29, since
        // the half width uses integer division.
        g.drawString(mText, (int) ((getWidth() / 2) - (width / 2.0)), mBaseLine);

    }


}
