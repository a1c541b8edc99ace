/*
 * Base for screens holding a host, sound and effect; setState always stores the selection and runs
 * System.gc, but calls onActiveChanged only when the active flag actually changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{

	public boolean enabled = true;
	private boolean shown;
	int selectedIndex;
	public GameHost host;
	public SoundManager sound;
	public Effect effect;

	public BaseScreen(GameHost host)
	{
		this.host = host;
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void onActiveChanged(boolean active);

	public final void setState(boolean active, int sel)
	{
		selectedIndex = sel;
		if (shown != active)
		{
			shown = active;
			onActiveChanged(active);
		}
		System.gc();
	}
}
