package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 0: "start game" begins a new game and shows the level map, "exit" opens the exit
 * dialog. The selection starts at the one the screen was switched to with.
 */
public final class TitleScreen extends BaseScreen {
    private String[] entries = {"开始游戏", "退出游戏"};
    private int selected;

    public TitleScreen(GameHost host) {
        super(host);
    }

    public final void onActiveChanged(boolean active) {
        if (active) {
            selected = selectedIndex;
        }
    }

    public final void update() {
        if (InputState.isKeyPressed(2) && selected > 0) {
            selected--;
        } else if (InputState.isKeyPressed(3) && selected < entries.length - 1) {
            selected++;
        } else if (InputState.isKeyPressed(6)) {
            if (selected == 0) {
                newGame();
                host.switchScreen(1, 0);
            } else {
                host.switchScreen(2, 0);
            }
        }
    }

    /**
     * A fresh save state with the first stage unlocked and the start party, items and skills.
     */
    private static void newGame() {
        int i;
        SaveManager.init();
        SaveManager.resumeTimer(0L);
        SaveManager.unlock(GameConfig.stageIds[0]);
        for (i = 0; i < GameConfig.startCards.length; i++) {
            SaveManager.activateCard(GameConfig.startCards[i]);
        }
        for (i = 0; i + 1 < GameConfig.startItems.length; i += 2) {
            SaveManager.addItems(GameConfig.startItems[i], GameConfig.startItems[i + 1]);
        }
        for (i = 0; i + 1 < GameConfig.startSkills.length; i += 2) {
            Hero hero = SaveManager.getActiveCard(SaveManager.indexOfCard(GameConfig.startSkills[i], 0));
            hero.skillIds[hero.findSkillSlot(0)] = GameConfig.startSkills[i + 1];
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < entries.length; i++) {
            Draw.drawText(g, entries[i], 0, Settings.screenWidth / 2, Settings.screenHeight / 2 + i * Settings.fontHeight * 2,
                    i == selected ? 0xffff00 : 0, 8);
        }
    }
}
