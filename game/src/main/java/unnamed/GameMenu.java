/*
 * Runs the in-game pause menu. On activation it builds a MenuPanel of numbered lists, loads the
 * "menu" window around it, and releases both on deactivation. update polls the panel each tick for
 * the active list id and that list's state, then fills lists or acts on the choice: equipping,
 * using items and skills on heroes, quests, saving, loading, volume and exit. The lists with ids
 * 2, 4 and 7 all wrap the same itemList vector, so each fill method clears it and refills it for
 * whichever view is open. targetList (list 11) and choiceList (list 6) are rebuilt just before
 * their lists are shown. statDiffs holds per-stat change signs from computeStatDiff.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMenu extends BaseScreen {
    /**
     * Shared backing vector of lists 2 (equipment slots), 4 (skills) and 7 (category items); only
     * the most recent fill is held.
     */
    private Vector itemList;
    /**
     * Backs list 11; rebuilt by fillTargets for every skill or item use.
     */
    private Vector targetList;
    /**
     * Backs list 6; row 0 is the unequip entry and the remaining rows are candidate items.
     */
    private Vector choiceList;
    private MenuPanel menuPanel;
    private GameScreen menuWindow;
    /**
     * One entry per stat: 1 for a rise, -1 for a fall, 0 for unchanged; allocated on activation.
     */
    public byte[] statDiffs;

    public GameMenu(GameHost host) {
        super(host);
        // The screen starts disabled; all lists and the window only exist between activation and
        // deactivation.
        enabled = false;
    }

    /**
     * Draws nothing itself.
     */
    public final void paint(Graphics graphics) {
    }

    /**
     * Each list is registered under a numeric id. The update switch and selectedIndex, selectedEntry
     * and clear calls use these ids, so they must stay in step.
     */
    public final void onActiveChanged(boolean active) {
        if (active) {
            menuPanel = new MenuPanel(15, 6);
            ItemList rootList;
            (rootList = MenuPanel.createList(
                    new String[]{"人物", "装备", "物品", "技能", "任务", "系统"}, null,
                    new int[]{1, 2, 7, 4, 13, 5}))
                    .setPageSize(6);
            // The third array becomes each entry's kind, and update case 0 switches on it (2
            // equipment, 4 skills, 7 items, 13 quests). Each value is also the id under which that
            // submenu list is added to the panel.
            menuPanel.add(0, rootList, true);
            ItemList systemList;
            (systemList = MenuPanel.createList(
                    new String[]{"保存进度", "读取进度", "音乐设定", "帮助", "退出游戏"}, null,
                    new int[]{8, 9, 10, 14, 12}))
                    .setPageSize(5);
            // List 14 is the blank help page; update closes it on confirm.
            menuPanel.add(14, MenuPanel.createBlankList((byte) 2), true);
            // System rows map by index in update case 5: 0 save, 1 load, 2 music; the kinds name
            // the lists 8, 9, 10, 14 and 12.
            menuPanel.add(5, systemList, true);

            Vector entries = new Vector();
            for (int i = 0; i < SaveManager.activeCount(); i++) {
                Hero card = SaveManager.getActiveCard(i);
                // Each hero row carries the Hero as data, which getCurrentHero and fillTargets
                // read back.
                entries.addElement(new ListEntry(card.name, card, -1));
            }
            ItemList heroList;
            (heroList = new ItemList(entries)).setPageSize(1);
            heroList.setKeys(new byte[]{4}, new byte[]{5}, new byte[]{6}, new byte[]{7});
            menuPanel.add(1, heroList, false);

            String[] categoryNames = GameConfig.categoryNames;
            entries = new Vector();
            for (int i = 0; i < categoryNames.length; i++) {
                // Each category row carries its byte[] of item kinds, which fillCategoryItems
                // passes to SaveManager.findItemsOfType.
                entries.addElement(new ListEntry(categoryNames[i], GameConfig.categoryKinds[i], 7));
            }
            ItemList categoryList;
            (categoryList = new ItemList(entries)).setKeys(new byte[]{5}, new byte[]{4}, new byte[]{6}, new byte[]{7});
            menuPanel.add(3, categoryList, false);

            itemList = new Vector();
            menuPanel.add(7, new ItemList(itemList), true);

            targetList = new Vector();
            menuPanel.add(11, new ItemList(targetList), true);

            ItemList slotList;
            (slotList = new ItemList(new Vector(GameConfig.slotCount))).setPageSize(GameConfig.slotCount);
            // The same ItemList object is registered as both 8 and 9, so fillSaveSlots, which
            // writes into entries(8), fills the load list as well.
            menuPanel.add(8, slotList, true);
            menuPanel.add(9, slotList, true);

            // Lists 2 and 4 get their own ItemList wrappers around the same itemList vector used
            // by list 7.
            menuPanel.add(2, new ItemList(itemList), true);
            choiceList = new Vector();
            menuPanel.add(4, new ItemList(itemList), true);
            menuPanel.add(6, new ItemList(choiceList), true);
            ItemList volumeList;
            (volumeList = MenuPanel.createList(
                    new String[]{" 静音 ", "音量 小 ", "音量 大 "}, null, null))
                    .setPageSize(3);
            // The row index becomes the volume in case 10: 0, 1, 2 give 0, 33, 66.
            menuPanel.add(10, volumeList, true);
            // List 12 is the yes/no confirmation page; only row 0 acts.
            menuPanel.add(12, MenuPanel.createBlankList((byte) 1), true);
            menuPanel.add(13, MenuPanel.createBlankList((byte) 2), true);
            menuWindow = (GameScreen) ResourceLoader.load((byte) 4, "menu", menuPanel);
            // Back-reference that lets the loaded window reach this menu.
            menuWindow.gameMenu = this;
            menuWindow.setVisible(true);
            effect = new Effect();
            statDiffs = new byte[GameConfig.statDefs.length];
        } else {
            // Nulling menuPanel makes update return at once until the next activation.
            menuWindow.setVisible(false);
            menuWindow = null;
            menuPanel = null;
            itemList = null;
            targetList = null;
            ResourceLoader.unload("menu");
            effect = null;
        }
    }

    public final void update() {
        // Null while the menu is inactive.
        if (menuPanel == null) {
            return;
        }
        // No menu input is handled while the host reports it is busy.
        if (GameHost.isBusy()) {
            return;
        }
        // In the branches below, state 2 acts on the selection, state 1 only refreshes detail
        // views, and states 0 and 3 switch the hero or rebuild.
        int state = menuPanel.getState();
        switch (menuPanel.getCommand()) {
            case 0:
                if (state == 2) {
                    // Root kinds 1 (hero) and 5 (system) need no filling here and fall to default.
                    switch (menuPanel.selectedEntry(0).kind) {
                        case 2:
                            fillEquipSlots();
                            return;
                        case 4:
                            fillSkillList();
                            return;
                        case 7:
                            fillCategoryItems();
                            return;
                        case 13:
                            // Lists the active quests and shows the share of finished ones in percent
                            if (SaveManager.marks != null) {
                                // First pass counts active quests (mark 1) to size the array.
                                int count = 0;
                                for (int i = 0; i < SaveManager.marks.length; i++) {
                                    if (SaveManager.marks[i] == 1) {
                                        count++;
                                    }
                                }
                                // Slot 0 is the header, so count active quests need count + 1
                                // lines.
                                String[] subtitles = new String[count + 1];
                                subtitles[0] = "当前任务: ";
                                int finished = 0;
                                int line = 0;
                                // Second pass writes active quest names into slots 1 to count and
                                // counts finished quests (mark 2).
                                for (int i = 0; i < SaveManager.marks.length; i++) {
                                    if (SaveManager.marks[i] == 1) {
                                        subtitles[++line] = GameConfig.questNames[i];
                                    } else if (SaveManager.marks[i] == 2) {
                                        finished++;
                                    }
                                }
                                GameScreen window = menuWindow;
                                int total = SaveManager.marks.length;
                                window.questLog.clear();
                                if (subtitles != null && subtitles.length > 0) {
                                    // The line width is the log area width narrowed by twice
                                    // logCoords[5].
                                    window.questLog.setLines(subtitles, window.logCoords[3] - 2 * window.logCoords[5]);
                                    window.questLog.setLayout(window.logCoords[1] + window.logCoords[5],
                                            window.logCoords[2] + window.logCoords[6], 3, window.logCoords[7],
                                            Settings.lineHeight, (byte) 0, Settings.fontId, false, true);
                                    window.questLog.setStyle(window.textColor);
                                }
                                if (total > 0) {
                                    // Percentage over all quests, with integer division: 3
                                    // finished of 10 marks gives 30.
                                    window.progress = finished * 100 / total;
                                } else {
                                    // With no quests at all the log reports 100 percent.
                                    window.progress = 100;
                                }
                            }
                            return;
                        default:
                            return;
                    }
                } else if (state == 3) {
                    // State 3 on the root list hands control to screen 4.
                    host.switchScreen(4, 0);
                } else if (state == 0) {
                    // State 0 on the root list goes to tryConfirm(0) and its result is ignored.
                    tryConfirm(0);
                }
                return;
            case 1:
                tryConfirm(state);
                return;
            case 2:
                if (state == 2) {
                    // Builds the candidate list for the chosen slot. Row 0 is always the unequip
                    // entry, so case 6 maps row k to choiceList element k.
                    int slot = menuPanel.selectedIndex(2);
                    Hero card = getCurrentHero();
                    short type = GameConfig.equipSlots[slot];
                    choiceList.removeAllElements();
                    choiceList.addElement(new ListEntry("卸下装备", null, -1));
                    Vector items = SaveManager.items;
                    for (int i = 0; i < items.size(); i++) {
                        ItemInfo info;
                        InventoryItem item;
                        if ((info = DataTable.getItemInfo((item = (InventoryItem) items.elementAt(i)).itemId)).kind == type &&
                                (info.classReq == card.type || info.classReq == 0)) {
                            choiceList.addElement(new ListEntry(info.name, item, -1));
                        }
                    }
                    menuPanel.clear(6);
                    menuPanel.setIndex(6, 0);
                    menuWindow.showDetail(6, 1);
                    // With a null item the preview stays all zero, so every nonzero stat gets -1
                    // and shows what unequipping loses; base attack 12 against preview 0 gives -1.
                    computeStatDiff(null);
                    menuPanel.setIndex(6, 0);
                } else if (state == 0) {
                    // A true result means the shown hero may have changed, so the slots are
                    // rebuilt for the new hero.
                    if (tryConfirm(0)) {
                        fillEquipSlots();
                    }
                } else if (state == 1) {
                    menuWindow.showDetail(2, 1);
                }
                return;
            case 4:
                if (state == 2) {
                    // Only kind 11 rows, which fillSkillList gives to castable skills of an
                    // unlocked hero, go on to targeting.
                    ListEntry entry = menuPanel.selectedEntry(4);
                    Hero card = getCurrentHero();
                    ItemInfo info = (ItemInfo) entry.data;
                    if (entry.kind != 11) {
                        return;
                    }
                    if (!Stats.canCast(card, info)) {
                        // Reports that MP is too low and backs out of the skill list.
                        host.showText(-1, "MP不足");
                        menuPanel.close(1);
                        return;
                    }
                    targetList.removeAllElements();
                    fillTargets(info);
                    // With at least one target the menu stays open for list 11. With none, one
                    // level closes.
                    if (targetList.size() > 0) {
                        return;
                    }
                    menuPanel.close(1);
                } else if (state == 0) {
                    if (tryConfirm(0)) {
                        fillSkillList();
                    }
                } else if (state == 1) {
                    menuWindow.showDetail(4, 2);
                }
                return;
            case 5:
                if (state == 2) {
                    // Help (3) and exit (4) need no setup here; they open lists 14 and 12.
                    switch (menuPanel.selectedIndex(5)) {
                        case 0:
                            fillSaveSlots(8);
                            return;
                        case 1:
                            fillSaveSlots(9);
                            return;
                        case 2:
                            if (!Settings.musicEnabled) {
                                // Reports that music is unsupported and closes the volume page.
                                host.showText(-1, "不支持音乐");
                                menuPanel.close(1);
                            }
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 6:
                if (state == 2) {
                    Hero card = getCurrentHero();
                    int slotIndex = menuPanel.selectedIndex(2);
                    int actionIndex = menuPanel.selectedIndex(6);
                    // Row 0 is the unequip entry; other rows index choiceList directly.
                    if (actionIndex == 0) {
                        InventoryItem item;
                        if ((item = card.unequip(slotIndex)) != null) {
                            // The removed piece goes back to the inventory, and its remove effect,
                            // if any, runs.
                            SaveManager.restoreItem(item);
                            ItemInfo info;
                            if ((info = DataTable.getItemInfo(item.itemId)).removeEffectId > 0) {
                                GameHost.applyEffect(DataTable.effect(info.removeEffectId), true);
                            }
                        }
                    } else {
                        InventoryItem newItem;
                        // The new piece leaves the inventory by uid before equip, and any piece it
                        // replaces is restored with its remove effect.
                        SaveManager.removeItemById((newItem = (InventoryItem) ((ListEntry) choiceList.elementAt(actionIndex)).data).uid, 1);
                        InventoryItem item;
                        if ((item = card.equip(slotIndex, newItem)) != null) {
                            SaveManager.restoreItem(item);
                            ItemInfo info;
                            if ((info = DataTable.getItemInfo(item.itemId)).removeEffectId > 0) {
                                GameHost.applyEffect(DataTable.effect(info.removeEffectId), true);
                            }
                        }
                        ItemInfo info;
                        if ((info = DataTable.getItemInfo(newItem.itemId)).effectId > 0) {
                            // The new piece's own effect runs last, after any displaced item has
                            // been handled.
                            GameHost.applyEffect(DataTable.effect(info.effectId), true);
                        }
                    }
                    // Slots are rebuilt so the list shows the change, then the candidate list
                    // closes.
                    fillEquipSlots();
                    menuPanel.close(1);
                } else if (state == 3) {
                    fillEquipSlots();
                } else if (state == 1) {
                    menuWindow.showDetail(6, 1);
                    // The cursor moved, so the stat arrows are recomputed for the highlighted
                    // candidate; row 0 has null data and previews unequipping.
                    computeStatDiff((InventoryItem) menuPanel.selectedEntry(6).data);
                }
                return;
            case 7:
                if (state == 2) {
                    InventoryItem item = (InventoryItem) menuPanel.selectedEntry(7).data;
                    ItemInfo info;
                    // Flags 0 means the item cannot be used at all. Flag 4 is tested before flag
                    // 1, so an item with both is sent to the equipment menu.
                    if ((info = DataTable.getItemInfo(item.itemId)).flags == 0) {
                        host.showText(-1, "无法使用");
                    } else if (info.hasFlag(4)) {
                        host.showText(-1, "请在装备菜单装备.");
                    } else if (info.hasFlag(1)) {
                        targetList.removeAllElements();
                        // The item is usable when useCondition is empty or passes Filter.check.
                        // Otherwise no targets are listed and the level closes.
                        if (info.useCondition == null || (info.useCondition != null && info.useCondition.length() == 0) || (info.useCondition != null && info.useCondition.length() > 0 && Filter.check(info.useCondition))) {
                            fillTargets(info);
                        }
                        if (targetList.size() <= 0) {
                            menuPanel.close(1);
                        }
                    } else {
                        // Items without flag 1 cannot be used from this menu.
                        host.showText(-1, "此时无法使用");
                    }
                } else if (state == 1) {
                    menuWindow.showDetail(7, 0);
                } else {
                    ItemList categoryList = menuPanel.getList(3);
                    // In other states the item list is rebuilt only when the category list can
                    // scroll.
                    if (categoryList.canScrollUp() || categoryList.canScrollDown()) {
                        fillCategoryItems();
                    }
                }
                return;
            case 8:
                if (state == 2) {
                    int saveSlot = menuPanel.selectedIndex(8);
                    // The slot is handed to the host, then the slot list closes.
                    host.showSaveSlot(saveSlot);
                    menuPanel.close(1);
                }
                return;
            case 9:
                if (state == 2) {
                    int loadSlot = menuPanel.selectedIndex(9);
                    // The load list is left open; the host handles the chosen slot.
                    host.showLoadSlot(loadSlot);
                }
                return;
            case 10:
                if (state == 2) {
                    int volume = menuPanel.selectedIndex(10);
                    if (Settings.musicEnabled) {
                        // The chosen volume is stored in GameConfig and the current track restarts
                        // with it.
                        SoundManager.setVolume(GameConfig.volume = (byte) (volume * 33));
                        SoundManager.play(SoundManager.current(), -1);
                    }
                    // The volume page closes whether or not music is supported.
                    menuPanel.close(1);
                }
                return;
            case 11:
                if (state == 2) {
                    // The level just below the target list tells whether a skill (4) or an item
                    // (7) led here.
                    int sourceType = menuPanel.menuType(menuPanel.depth() - 1);
                    ItemInfo itemInfo = null;
                    Hero source = null;
                    switch (sourceType) {
                        case 4:
                            itemInfo = (ItemInfo) menuPanel.selectedEntry(sourceType).data;
                            // A skill's costs are paid by the current hero, who then acts as the
                            // source of the effect.
                            Stats.payCosts(source = getCurrentHero(), itemInfo);
                            break;
                        case 7:
                            InventoryItem item = (InventoryItem) menuPanel.selectedEntry(sourceType).data;
                            // The item is consumed and the item list rebuilt to show the new
                            // count. source stays null, so each target acts as its own source.
                            SaveManager.consumeItem(item);
                            itemInfo = DataTable.getItemInfo(item.itemId);
                            fillCategoryItems();
                            break;
                        default:
                            break;
                    }
                    // fillTargets sets the group flag from item flag 16; grouped uses hit every
                    // listed target.
                    if (menuPanel.isGroup((byte) 11)) {
                        for (int j = 0; j < targetList.size(); j++) {
                            Hero target = (Hero) ((ListEntry) targetList.elementAt(j)).data;
                            Stats.applyEffects(source == null ? target : source, target, false, itemInfo, true);
                            target.refreshState();
                        }
                    } else {
                        Hero target = (Hero) menuPanel.selectedEntry(11).data;
                        Stats.applyEffects(source == null ? target : source, target, false, itemInfo, true);
                        target.refreshState();
                    }
                    // The item's or skill's effect runs once, after all targets are updated.
                    if (itemInfo.effectId > 0) {
                        GameHost.applyEffect(DataTable.effect(itemInfo.effectId), true);
                    }
                    menuPanel.close(1);
                }
                return;
            case 12:
                // Only row 0 of the confirmation page acts; other rows do nothing here.
                if (state == 2 && menuPanel.selectedIndex(12) == 0) {
                    // The parent list tells what is being confirmed: 5 exit, 8 save, 9 load.
                    switch (menuPanel.getParentId()) {
                        case 5:
                            host.exitGame();
                            return;
                        case 8: {
                            int saveSlot = menuPanel.selectedIndex(8);
                            byte result;
                            // Result 1 means saving is refused here and 2 means error; anything else
                            // is reported as success. The slots are then rebuilt to show the new label.
                            if ((result = SaveManager.saveSlot(saveSlot, null)) == 1) {
                                host.showText(-1, SaveManager.msgNoStore);
                            } else if (result == 2) {
                                host.showText(-1, SaveManager.msgSaveError);
                            } else {
                                host.showText(-1, SaveManager.msgSaveOk);
                            }
                            // The save slot list is rebuilt to show the new label.
                            fillSaveSlots(8);
                            break;
                        }
                        case 9: {
                            int loadSlot = menuPanel.selectedIndex(9);
                            byte result;
                            // A load result of 1 shows the invalid-save message and closes one
                            // level; the close after the switch then closes another, two in all.
                            if ((result = SaveManager.loadSlot(loadSlot, null)) == 1) {
                                host.showText(-1, SaveManager.msgInvalidSave);
                                menuPanel.close(1);
                                break;
                            }
                            // Result 2 closes twice as well. A successful load closes only once,
                            // after the switch.
                            if (result == 2) {
                                host.showText(-1, SaveManager.msgLoadFail);
                                menuPanel.close(1);
                            }
                            break;
                        }
                        default:
                            // Any other parent returns without closing.
                            return;
                    }
                    menuPanel.close(1);
                }
                return;
            case 14:
                if (state == 2) {
                    // Confirming the help page closes it.
                    menuPanel.close(1);
                }
                return;
            default:
                return;
        }
    }

    /**
     * State 2 closes one panel level. Otherwise, if the hero list can scroll, InputState.clear
     * runs. A true result tells callers to rebuild their view.
     */
    private boolean tryConfirm(int state) {
        if (state == 2) {
            menuPanel.close(1);
            return true;
        }
        ItemList heroList;
        // With one hero per page, either scroll direction being possible means another hero
        // exists; with only one hero the result is false.
        if ((heroList = menuPanel.getList(1)).canScrollDown() || heroList.canScrollUp()) {
            InputState.clear();
            return true;
        }
        return false;
    }

    /**
     * Entries of list 1 carry the Hero as their value.
     */
    public final Hero getCurrentHero() {
        return (Hero) menuPanel.selectedEntry(1).data;
    }

    // Marks each stat as rising (1) or falling (-1) when the given item would be equipped
    private void computeStatDiff(InventoryItem item) {
        for (int i = 0; i < statDiffs.length; i++) {
            // Stats the rules below leave untouched read as 0, or unchanged.
            statDiffs[i] = 0;
        }
        Hero card = getCurrentHero();
        int slot = menuPanel.selectedIndex(2);
        short[] base = null;
        short[] preview = null;
        if (item == null) {
            // The base is always the slot's current stats; a preview exists only when an item is
            // given.
            base = card.getEquipStats(slot);
        } else {
            base = card.getEquipStats(slot);
            preview = card.computeEquipStats(item);
        }
        for (int i = 0; i < GameConfig.statRules.length; i++) {
            byte[] rule = GameConfig.statRules[i];
            int baseValue = 0;
            int previewValue = 0;

            // Rule type 0 or 2 reads a single stat at rule[1]. Type 1 averages rule[1] and rule[2]
            // with integer division, so 7 and 10 give 8. Other types leave both values 0.
            switch (rule[0]) {
                case 0:
                case 2:
                    if (base != null) {
                        baseValue = base[rule[1]];
                    }
                    if (preview != null) {
                        previewValue = preview[rule[1]];
                    }
                    break;
                case 1:
                    if (base != null) {
                        baseValue = (base[rule[1]] + base[rule[2]]) / 2;
                    }
                    if (preview != null) {
                        previewValue = (preview[rule[1]] + preview[rule[2]]) / 2;
                    }
                    break;
                default:
                    break;
            }

            if (previewValue != baseValue) {
                // Only the sign is kept: base 8 and preview 12 give 1.
                statDiffs[i] = (previewValue - baseValue) > 0 ? (byte) 1 : (byte) -1;
            }
        }
    }

    /**
     * Rebuilds targetList from the hero list and sets list 11's grouping and cursor.
     */
    private void fillTargets(ItemInfo info) {
        targetList.removeAllElements();
        Vector heroes = menuPanel.entries(1);
        for (int j = 0; j < heroes.size(); j++) {
            Hero card = (Hero) ((ListEntry) heroes.elementAt(j)).data;
            // The item needs flag 128 to target anyone; without it the list stays empty and
            // callers close a level. A hero also needs at least minLevel and a matching class
            // (classReq 0 means any). With flag 32 only locked heroes qualify, and without it only
            // unlocked ones.
            if (info.hasFlag(128) && card.level >= info.minLevel && (info.classReq == 0 || info.classReq == card.type) && info.hasFlag(32) != card.isLocked) {
                targetList.addElement(new ListEntry(card.name, card, -1));
            }
        }
        // Flag 16 makes the use hit all listed targets in case 11.
        menuPanel.setGroup(11, info.hasFlag(16));
        menuPanel.setIndex(11, 0);
    }

    /**
     * action 9 marks the load view; for it, empty slots (save time 0) show a blank label. The save
     * view always shows getSaveLabel.
     */
    private void fillSaveSlots(int action) {
        Vector rows;
        (rows = menuPanel.entries(8)).removeAllElements();
        for (int i = 0; i < GameConfig.slotCount; i++) {
            if (SaveManager.getSaveTime(i) == 0L && (action == 9)) {
                rows.addElement(new ListEntry("", SaveManager.getSaveMarks(i), -1));
            } else {
                rows.addElement(new ListEntry(SaveManager.getSaveLabel(i), SaveManager.getSaveMarks(i), -1));
            }
        }
    }

    private void fillCategoryItems() {
        int category = menuPanel.selectedIndex(3);
        itemList.removeAllElements();
        // The category row index selects the byte[] of kinds to search for.
        byte[] kinds = GameConfig.categoryKinds[category];
        Vector items;
        int count = (items = SaveManager.findItemsOfType(kinds, 0)).size();
        for (int j = 0; j < count; j++) {
            InventoryItem item = (InventoryItem) items.elementAt(j);
            ItemInfo info;
            // Kind 11 marks usable non-equipment rows (flag 1 without flag 4); all others get -1.
            if ((info = DataTable.getItemInfo(item.itemId)).hasFlag(1) && !info.hasFlag(4)) {
                itemList.addElement(new ListEntry(info.name, item, 11));
            } else {
                itemList.addElement(new ListEntry(info.name, item, -1));
            }
        }
        // The list state is reset after the vector changes, and the detail view is refreshed.
        menuPanel.clear(7);
        menuWindow.showDetail(7, 0);
    }

    private void fillSkillList() {
        Hero card = getCurrentHero();
        itemList.removeAllElements();
        short[] skills = card.skillIds;
        for (int i = 0; i < skills.length; i++) {
            // Skill ids of 0 or less are empty skill slots and get no row.
            if (skills[i] > 0) {
                ItemInfo info;
                // A skill is castable (kind 11) only with flag 1 and an unlocked hero; case 4
                // ignores other rows.
                if ((info = DataTable.getItemInfo(skills[i])).hasFlag(1) && !card.isLocked) {
                    itemList.addElement(new ListEntry(info.name, info, 11));
                } else {
                    itemList.addElement(new ListEntry(info.name, info, -1));
                }
            }
        }
        menuPanel.clear(4);
        menuWindow.showDetail(4, 2);
    }

    private void fillEquipSlots() {
        // Every row gets kind 6, which names the candidate list a slot opens.
        itemList.removeAllElements();
        Hero card;
        InventoryItem[] slots = (card = getCurrentHero()).equipment;
        for (int i = 0; i < slots.length; i++) {
            // Empty slots still get a row, so row index equals slot index for the selectedIndex(2)
            // reads in cases 2 and 6.
            if (slots[i] == null) {
                itemList.addElement(new ListEntry("", null, 6));
            } else {
                ItemInfo info = DataTable.getItemInfo(slots[i].itemId);
                itemList.addElement(new ListEntry(info.name, slots[i], 6));
            }
        }
        menuPanel.clear(2);
        menuWindow.showDetail(2, 1);
    }
}
