package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{

	public boolean enabled = true;
	private boolean shown;
	int selectedIndex;
	public GameHost viewport;
	public SoundManager sound;
	public Effect effect;

	public BaseScreen(GameHost viewport)
	{
		this.viewport = viewport;
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void onActiveChanged(boolean flag);

	/**
	 * selectedIndex is stored on every call. onActiveChanged fires only when the shown state
	 * actually flips.
	 */
	public final void setState(boolean flag, int sel)
	{
		selectedIndex = sel;
		if (shown != flag)
		{
			shown = flag;
			onActiveChanged(flag);
		}
		// Requests a collection on every call, even when nothing changed.
		System.gc();
	}
}
