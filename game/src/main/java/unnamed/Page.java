/*
 * Abstract base for a titled page with a view rectangle and visible and focused flags. Subclasses
 * supply key handling, painting and release, and may override init to receive setup data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Page
{

	public String title;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;
	public boolean visible;
	public boolean focused;

	public Page(String title)
	{
		this.title = title;
	}

	/**
	 * True only while both flags are set.
	 */
	public final boolean isShown()
	{
		if (visible && focused)
			return true;
		else
			return false;
	}

	/**
	 * Sets both flags at once, so isShown then returns the same value unless a flag is later
	 * changed directly.
	 */
	public final void setVisible(boolean shown)
	{
		visible = shown;
		focused = shown;
	}

	public void init(Object obj)
	{
	}

	public abstract boolean handleKey(int key, int action);

	public abstract void paint(Graphics g, int ox, int oy);

	public abstract void release();

}
