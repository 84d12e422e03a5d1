/*
 * Holds one screen item from the table and ties it to its button, keeping the last known level and
 * showing each new level on that button.
 */
package Tables;

import lorsalor.CheckButton;

import javax.swing.JLabel;

public class Item {
	public int mFnc;
	public int mLd;
	public String mName;
	public boolean mShowImage;
	/** place of the text, see lorsalor.HSConstants */
	public int mTextLoc;
	public int mWidth;
	public int mHeight;
	public int mImgWidth;
	public int mImgHeight;
	public boolean mReadOnly;

	/** upper-left position of the button */
	public int Xpos;
	public int Ypos;
	public JLabel mLabel;

	private CheckButton mButton;
	private int mLevel = -1;

	public void setButton(CheckButton button) {
		mButton = button;
	}

	public CheckButton getButton() {
		return mButton;
	}

	/** -1 waiting, 0 off, above 0 on */
	public void setLevel(int level) {
		mLevel = level;
		// The level is stored even while no button is attached, so it can be set early and read
		// back later.
		if (mButton == null)
			return;
		// Only -1 shows the waiting frame; every other value sets the button on when above 0 and
		// off otherwise.
		if (level == -1)
			mButton.setWait();
		else
			mButton.setState(level > 0);
	}

	public int getLevel() {
		return mLevel;
	}
}
