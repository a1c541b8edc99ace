/*
 * Runs one battle scene: it draws the backdrop, the units, a status pane of party members, the
 * open command menu, two popups and full-screen effects, and it advances animations, units and
 * messages once per handleKey call. setFormation sizes the unit array, setUnit fills each slot,
 * init supplies the menu panel, and loadLayouts then reads the layout tables and places every
 * unit. setupBackdrop must run before the first handleKey or paint. handleKey reads action codes
 * from the running animation and turns them into effect codes, unit actions or pane redraws, and
 * paint consumes those effect codes. release frees everything, after which setFormation is needed
 * again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The screen owns every battle unit, the single current attack animation, the backdrop and both
 * popups. It reads all screen positions from the layout tables loaded in loadLayouts.
 */
public final class BattleScreen extends Page {
    /**
     * Pairs of (dx, dy) backdrop offsets, one pair per painted frame of effect 30: frame 0 gives
     * (-2,-2), frame 1 (2,-2), frame 2 (-2,2), frame 3 (2,-2) and frame 4 (0,0).
     */
    private static final byte[] shakeOffsets = {-2, -2, 2, -2, -2, 2, 2, -2, 0, 0};
    private MenuPanel panel;
    private Party party;
    /**
     * Scratch arguments shared by the Draw calls. Index 0 is set to 5000 before layer drawing,
     * which is the same base added to sprite ids in the command menu. Index 2 is 1 for the
     * highlighted pane row, and index 3 carries a bar percentage.
     */
    private short[] drawParams;
    /**
     * Each layout table is read from a resource in loadLayouts and indexed at fixed positions by
     * paint and the message code, so all of them stay null until loadLayouts has run.
     */
    private short[] backLayout;
    private short[] paneLayout;
    private short[] mainLayout;
    private short[] itemLayout;
    private short[] infoLayout;
    private short[] targetLayout;
    /**
     * Sized to playerFormation + enemyFormation by setFormation and filled by setUnit. Units whose
     * card isLocked are placed and framed as the enemy side.
     */
    private BattleUnit[] units;
    /**
     * Count of units on each side, from 1 to 3. loadLayouts also uses each count to choose which
     * BData positions to read.
     */
    private int playerFormation;
    private int enemyFormation;
    /**
     * Added to the backdrop bounds on every unflashed paint. They are nonzero only while effect 30
     * is stepping through shakeOffsets.
     */
    private int shakeDx;
    private int shakeDy;
    /**
     * Read from BData[0] and BData[1]. They are used only when animationMode is not 0.
     */
    private int anchorX;
    private int anchorY;
    private AnimPlayer backdrop = null;
    private AnimPlayer animation = null;
    /**
     * Taken from the animation's getMode when it starts. 0 makes the animation follow selected
     * units, and any other value draws it at the fixed anchor.
     */
    private int animationMode = 0;
    private boolean showMenus;
    private Popup autoBanner = null;
    private Popup messageBox = null;
    private Vector messageQueue = null;
    /**
     * Counted down once per handleKey call while the banner is open. While it stays above 0,
     * isBusy reports true.
     */
    private int autoTimer = 0;
    /**
     * Toggled each time a flash effect (35 to 38) fires, so two flash actions turn the flash on
     * and then off again.
     */
    private boolean flashOn = false;
    private int flashColor;
    /**
     * effect holds an action code from 30 to 38 set by handleKey, and effectFrame counts paint
     * calls since it was set.
     */
    private int effectFrame = 0;
    private int effect = 0;
    private int tick = 0;
    private boolean mirrored = false;
    /**
     * Stays -1 until loadLayouts creates the off-screen buffer that holds the status pane.
     */
    private int paneBufferId = -1;
    /**
     * The status pane is rebuilt only while this is set. requestRedraw, resetUnit, startAnimation
     * with id 0 and action code 43 set it.
     */
    private boolean needsRedraw = true;
    /**
     * Ring of motion ids kept cached after their animation ends. A value of 0 marks a free slot,
     * and recentIndex is the next slot to evict once none is free.
     */
    private int[] recentIds = null;
    private int recentIndex = 0;

    /**
     * drawParams needs four slots because paint writes indexes 0, 2 and 3. The banner starts
     * closable.
     */
    public BattleScreen(String name) {
        super(name);
        this.shakeDx = 0;
        this.shakeDy = 0;
        this.drawParams = new short[4];
        this.autoBanner = new Popup();
        this.autoBanner.setClosable(true);
        this.messageBox = new Popup();
        this.messageQueue = new Vector();
        // The recent-motion cache exists only on larger memory budgets. Without it, every finished
        // animation releases its motion.
        if (Settings.memoryBudget > 1000) {
            this.recentIds = new int[10];
            this.recentIndex = 0;
        }
    }

    /**
     * Must run before loadLayouts, which sets the page size of the panel's lists 1 and 2.
     */
    public final void init(Object panel) {
        this.panel = (MenuPanel) panel;
    }

    /**
     * party.current indexes both units and party.members, and a positive party.blocked suppresses
     * help and banner text.
     */
    public final void setParty(Party party) {
        this.party = party;
    }

    /**
     * Each effect counts its frames from zero, which the shake table lookup relies on.
     */
    private void setEffect(int newEffect) {
        this.effect = newEffect;
        this.effectFrame = 0;
    }

    /**
     * The index must lie inside the array sized by setFormation. Any unit already in that slot is
     * replaced.
     */
    public final void setUnit(Hero card, int index) {
        this.units[index] = new BattleUnit(card);
    }

    /**
     * Selected units are the ones the animation follows in mode 0. Selected units with canMove
     * also react to action codes 41 and 42. resetUnits clears both flags.
     */
    public final void setUnitFlags(int index, boolean canMove) {
        this.units[index].selected = true;
        this.units[index].canMove = canMove;
    }

    /**
     * Draws one frame in a fixed order: background, backdrop or flash, soft keys, units with the
     * animation, status pane, menu, banner, message box, then the full-screen fill. Effect codes
     * set by handleKey are consumed here, and effectFrame advances once per call.
     */
    @Override
    public final void paint(Graphics graphics, int pointerX, int pointerY) {
        this.drawParams[0] = 5000;
        Draw.drawLayer(graphics, this.backLayout[0], 0, 0, 0, Settings.screenWidth, Settings.screenHeight, this.drawParams);
        // Effects 35..38 toggle a full-screen color flash
        if (this.effect == 35 || this.effect == 38 || this.effect == 36 || this.effect == 37) {
            // The color is replaced on every flash action, even when the toggle turns the flash
            // off. For example, 36 and then 35 first shows white and then hides the flash with its
            // color set to black.
            this.flashOn = !this.flashOn;
            switch (this.effect) {
                case 35:
                    this.flashColor = 0;
                    break;
                case 36:
                    this.flashColor = 16777215;
                    break;
                case 37:
                    this.flashColor = 16711680;
                    break;
                case 38:
                    this.flashColor = 255;
                    break;
            }
            // Clearing the effect at once makes each flash action toggle only a single time.
            setEffect(0);
        }
        // While the flash is on, the backdrop is neither painted nor shaken.
        if (this.flashOn) {
            graphics.setColor(this.flashColor);
            // The flash fills the size given by backLayout[7] and backLayout[8], not the screen
            // size.
            graphics.fillRect(0, 0, this.backLayout[7], this.backLayout[8]);
        } else {
            // Effect 30 shakes the backdrop using the offset table
            if (this.effect == 30) {
                // effectFrame 5 gives 10, which is past the table, so the offsets are zeroed and
                // the shake ends.
                if (this.effectFrame * 2 >= shakeOffsets.length) {
                    this.shakeDx = 0;
                    this.shakeDy = 0;
                    setEffect(0);
                } else {
                    // effectFrame 1 reads indexes 2 and 3, giving an offset of (2,-2).
                    this.shakeDx = shakeOffsets[this.effectFrame * 2];
                    this.shakeDy = shakeOffsets[(this.effectFrame * 2) + 1];
                }
            }
            // The bounds are set on every frame, so once the shake ends the backdrop returns to
            // (0,0).
            this.backdrop.setBounds(this.shakeDx, this.shakeDy, Settings.screenWidth, Settings.screenHeight);
            this.backdrop.paint(graphics);
        }
        Draw.drawSoftKeys(graphics, "确定", "取消");
        // In mode 0 the animation follows each selected unit. Within each of the four layers it
        // is painted once per selected unit, with slot 0 when the unit sits one layer higher, 1 on
        // the same layer, and -1 otherwise.
        if (this.animationMode == 0) {
            // Units are painted one layer at a time across all units, so everything on layer 0 is
            // drawn before anything on layer 1.
            for (byte layer = 0; layer < 4; layer++) {
                for (int i = 0; i < this.units.length; i++) {
                    if (this.units[i] != null) {
                        this.units[i].paintLayer(graphics, layer, Draw.animFrame(9));
                        if (this.animation != null && !this.animation.isFinished() && this.units[i].selected) {
                            if (this.units[i].layer == layer + 1) {
                                this.animation.slot = 0;
                            } else if (this.units[i].layer == layer) {
                                this.animation.slot = 1;
                            } else {
                                this.animation.slot = -1;
                            }
                            // Each selected unit gets its own placement, so one animation is drawn
                            // over several targets within the same frame.
                            this.animation.placeAt(this.units[i].anchorX(), this.units[i].anchorY(), 0, 0);
                            this.animation.paint(graphics);
                        }
                        this.units[i].paintEffects(graphics);
                    }
                }
            }
        } else {
            // In any other mode the animation is painted once per layer at the fixed anchor from
            // BData. When mirrored, x is measured from the right edge, so anchorX 40 on a 240-wide
            // screen gives 200.
            for (byte layer = 0; layer < 4; layer++) {
                for (int i = 0; i < this.units.length; i++) {
                    if (this.units[i] != null) {
                        this.units[i].paintLayer(graphics, layer, Draw.animFrame(9));
                        this.units[i].paintEffects(graphics);
                    }
                }
                if (this.animation != null && !this.animation.isFinished()) {
                    // The slot is set to the layer, so the animation draws its part for that layer
                    // between the unit layers.
                    this.animation.slot = layer;
                    if (this.mirrored) {
                        this.animation.setBounds(Settings.screenWidth - this.anchorX, this.anchorY, 0, 0);
                    } else {
                        this.animation.setBounds(this.anchorX, this.anchorY, 0, 0);
                    }
                    this.animation.paint(graphics);
                }
            }
        }
        // Off-screen status pane, rebuilt only on request. On other frames the cached buffer is
        // simply copied.
        if (this.needsRedraw) {
            this.needsRedraw = false;
            Graphics buffer = SpriteCache.getBuffer(this.paneBufferId);
            this.drawParams[0] = 5000;
            Draw.drawLayer(buffer, this.paneLayout[0], 0, 0, 0, this.paneLayout[3], this.paneLayout[4], this.drawParams);
            Draw.drawLayer(buffer, this.paneLayout[0], 1, 0, 0, this.paneLayout[3], this.paneLayout[4], this.drawParams);
            // row counts only units whose card is not locked, so pane columns pack from left to
            // right with no gaps for enemies.
            int row = 0;
            for (int i = 0; i < this.units.length; i++) {
                if (this.units[i] != null && !this.units[i].card.isLocked) {
                    BattleUnit unit = this.units[i];
                    Hero card = unit.card;
                    int digitFont = Draw.digitFont((byte) 1);
                    if (!card.isLocked) {
                        // The row number, not the unit index, is compared with party.current to
                        // choose the highlighted frame.
                        this.drawParams[2] = row == this.party.current ? (short) 1 : (short) 0;
                        // Columns step by the portrait width paneLayout[8] plus 1. With
                        // paneLayout[6] at 4 and a width of 30, row 2 starts at 4 + 2 * 31 = 66.
                        int portraitX = this.paneLayout[6] + (row * (this.paneLayout[8] + 1));
                        short portraitY = this.paneLayout[7];
                        int barX = this.paneLayout[11] + (row * (this.paneLayout[8] + 1));
                        short barY = this.paneLayout[12];
                        Draw.drawLayer(buffer, this.paneLayout[5], 0, portraitX, portraitY, this.paneLayout[8], this.paneLayout[9], this.drawParams);
                        Draw.drawLayer(buffer, this.paneLayout[10], 0, barX, barY, this.paneLayout[13], this.paneLayout[14], this.drawParams);
                        unit.paintPortrait(buffer, portraitX + 1, portraitY + 2, this.paneLayout[8] - 2, this.paneLayout[9] - 2);
                        // Percentage passed to the bar in drawParams[3]. For example, hp 45 with
                        // getStat(0) at 90 gives 50.
                        this.drawParams[3] = (short) ((card.hp * 100) / card.getStat(0));
                        // A weak card draws its HP bar from layer paneLayout[22] instead of
                        // paneLayout[15].
                        if (card.isWeak()) {
                            Draw.drawLayer(buffer, this.paneLayout[22], 0, barX + this.paneLayout[17], barY + this.paneLayout[18], this.paneLayout[19], 0, this.drawParams);
                        } else {
                            Draw.drawLayer(buffer, this.paneLayout[15], 0, barX + this.paneLayout[17], barY + this.paneLayout[18], this.paneLayout[19], 0, this.drawParams);
                        }
                        this.drawParams[3] = (short) ((card.mp * 100) / card.getStat(1));
                        // The MP bar and MP number sit paneLayout[20] below the HP bar and HP
                        // number.
                        Draw.drawLayer(buffer, this.paneLayout[16], 0, barX + this.paneLayout[17], barY + this.paneLayout[18] + this.paneLayout[20], this.paneLayout[19], 0, this.drawParams);
                        Draw.drawStat(buffer, card.hp, false, digitFont, barX + this.paneLayout[17] + this.paneLayout[23], barY + this.paneLayout[18] + this.paneLayout[24], 0);
                        Draw.drawStat(buffer, card.mp, false, digitFont, barX + this.paneLayout[17] + this.paneLayout[23], barY + this.paneLayout[18] + this.paneLayout[24] + this.paneLayout[20], 0);
                        // Status flags 3, 4, 1, 2 and 5 are drawn over the portrait corner.
                        Draw.drawCardStats(buffer, portraitX + 2, portraitY + 2, card.hasActiveStatus((byte) 3), card.hasActiveStatus((byte) 4), card.hasActiveStatus((byte) 1), card.hasActiveStatus((byte) 2), card.hasActiveStatus((byte) 5), 0);
                        row++;
                    }
                }
            }
        }
        // paneLayout[2] is added to the screen height, so a negative value lifts the pane up from
        // the bottom edge.
        SpriteCache.drawBuffer(graphics, this.paneLayout[1], Settings.screenHeight + this.paneLayout[2], this.paneBufferId);
        if (this.showMenus) {
            // The loop only walks up to the deepest open level. Only the menu at that level is
            // drawn.
            for (int menuLevel = 0; menuLevel <= this.panel.depth(); menuLevel++) {
                if (menuLevel == this.panel.depth()) {
                    switch (this.panel.menuType(menuLevel)) {
                        case 0:
                            int selectedCommand = this.panel.selectedIndex(0);
                            // The command icon for entry i uses icon index mainLayout[15 + i] at x
                            // mainLayout[4 + 2i] and y mainLayout[5 + 2i]. Entry 1, for example,
                            // reads indexes 16, 6 and 7.
                            Icon icons = SpriteCache.getSprite(5000 + this.mainLayout[14]);
                            ItemList commandList = this.panel.getList(0);
                            for (int i = 0; i < commandList.size(); i++) {
                                icons.draw(graphics, this.mainLayout[i + 15], this.mainLayout[4 + (i << 1)], this.mainLayout[5 + (i << 1)], 8);
                                if (i == selectedCommand) {
                                    Draw.drawFrame(graphics, this.mainLayout[4 + (i << 1)], this.mainLayout[5 + (i << 1)], 29, 29, 6);
                                }
                            }
                            // The cursor marks the unit of the party member choosing commands.
                            this.units[this.party.current].paintCursor(graphics);
                            break;
                        case 1:
                            ItemList skillList = this.panel.getList(1);
                            Draw.drawBarFrame(graphics, -1, -1, Settings.screenWidth, 0, this.itemLayout[0], -1, true);
                            if (skillList.size() > 0) {
                                int skillStart = skillList.windowStart;
                                int skillEnd = skillList.windowEnd;
                                int skillSelected = skillList.selected;
                                // The rows drawn are the list window, capped by the list size and
                                // then by the page size itemLayout[0]. A window of 0 to 8 over 5
                                // entries with a page of 6 gives 5 rows.
                                int skillWindow = skillEnd - skillStart > skillList.size() ? skillList.size() : skillEnd - skillStart;
                                int skillRows = this.itemLayout[0] > skillWindow ? skillWindow : this.itemLayout[0];
                                // The scrollbar gets the selection's offset inside the window and
                                // shows scrolling only when the list holds more than one page.
                                Draw.drawScrollbar(graphics, 0, this.itemLayout[0], skillSelected - skillStart, skillList.size() > this.itemLayout[0], skillRows);
                                for (int i = 0; i < skillRows; i++) {
                                    Draw.drawItemRow(graphics, (ItemInfo) skillList.entryAt(i + skillStart).data, i, skillSelected == i + skillStart, true, this.party.current < 0 ? null : this.party.members[this.party.current]);
                                    // Draw.slots[i + 1] is the rectangle of row i. The skill level
                                    // badge is drawn inside it, offset by 8 and 5.
                                    int[] rect = Draw.slots[i + 1];
                                    int rectX = rect[0];
                                    int rectY = rect[1];
                                    int rectW = rect[2];
                                    int rectH = rect[3];
                                    // Levels come from party.levels for the current member,
                                    // indexed by the skill's position in the whole list. A level
                                    // of 0 or below shows no badge.
                                    byte skillLevel = this.party.levels[this.party.current][i + skillStart];
                                    if (skillLevel > 0) {
                                        Draw.drawIcon(graphics, Draw.textLayer(), Draw.iconSheet((byte) 4), 0, rectX, rectY, rectW, rectH, 8, this.drawParams);
                                        Draw.drawNumber(graphics, Draw.textLayer(), Draw.digitFont((byte) 1), skillLevel, false, rectX + 8, rectY + 5, rectW - 8, rectH - 5, 8, this.drawParams);
                                    }
                                }
                                break;
                            }
                            break;
                        case 2:
                            ItemList itemList = this.panel.getList(2);
                            Draw.drawBarFrame(graphics, -1, -1, Settings.screenWidth, 0, this.itemLayout[0], -1, true);
                            if (itemList.size() > 0) {
                                int itemStart = itemList.windowStart;
                                int itemEnd = itemList.windowEnd;
                                int itemSelected = itemList.selected;
                                int itemWindow = itemEnd - itemStart > itemList.size() ? itemList.size() : itemEnd - itemStart;
                                int itemRows = this.itemLayout[0] > itemWindow ? itemWindow : this.itemLayout[0];
                                Draw.drawScrollbar(graphics, 0, this.itemLayout[0], itemSelected - itemStart, itemList.size() > this.itemLayout[0], itemRows);
                                for (int i = 0; i < itemRows; i++) {
                                    InventoryItem item = (InventoryItem) itemList.entryAt(i + itemStart).data;
                                    // A null entry leaves its row empty, but the row still counts
                                    // toward the page.
                                    if (item != null) {
                                        Draw.drawItemSlot(graphics, item, i, itemSelected == i + itemStart, true);
                                    }
                                }
                                break;
                            }
                            break;
                        case 3:
                            int selectedTarget = this.panel.selectedIndex(3);
                            ItemList targetList = this.panel.getList(3);
                            int targetIndex = 0;
                            while (true) {
                                if (targetIndex >= targetList.entries.size()) {
                                    break;
                                }
                                CacheKey target = (CacheKey) targetList.entryAt(targetIndex).data;
                                BattleUnit targetUnit = this.units[target.id];
                                // A group target frames every entry, and a single target frames
                                // only the selected one.
                                if (targetIndex == selectedTarget || this.panel.isGroup((byte) 3)) {
                                    // Locked (enemy) units get frame style 4 offset by
                                    // +targetLayout[0], and other units get style 5 offset by
                                    // -targetLayout[0].
                                    if (targetUnit.card.isLocked) {
                                        Draw.drawFrame(graphics, targetUnit.x + this.targetLayout[0], targetUnit.y - this.targetLayout[1], 0, 0, 4);
                                    } else {
                                        Draw.drawFrame(graphics, targetUnit.x - this.targetLayout[0], targetUnit.y - this.targetLayout[1], 0, 0, 5);
                                    }
                                }
                                targetIndex++;
                            }
                            break;
                    }
                }
            }
        }
        if (!this.autoBanner.isClosed()) {
            // The banner's background layer and box come from infoLayout[6] to infoLayout[10].
            Draw.drawLayer(graphics, this.infoLayout[6], 0, this.infoLayout[7], this.infoLayout[8], this.infoLayout[9], this.infoLayout[10], this.drawParams);
            this.autoBanner.paint(graphics);
        }
        if (!this.messageBox.isClosed()) {
            this.drawParams[0] = 5000;
            // The width is the text width plus the left and right padding infoLayout[1] and
            // infoLayout[3]. The box is centered horizontally and, within infoLayout[17],
            // vertically. With text 100 wide, padding 6 each and a 240-wide screen, the width is
            // 112 and boxX is 64. handleKey computes the same box so the text lines up inside it.
            int boxWidth = this.messageBox.textWidth + this.infoLayout[1] + this.infoLayout[3];
            // At most infoLayout[18] lines are counted toward the height.
            int textHeight = (this.messageBox.lineCount >= this.infoLayout[18] ? this.infoLayout[18] : this.messageBox.lineCount) * Settings.lineHeight;
            int boxHeight = textHeight + this.infoLayout[2] + this.infoLayout[4];
            int boxX = (Settings.screenWidth - boxWidth) / 2;
            int boxY = (this.infoLayout[17] - boxHeight) / 2;
            Draw.drawLayer(graphics, this.infoLayout[0], 0, boxX, boxY, boxWidth, boxHeight, this.drawParams);
            Draw.drawLayer(graphics, this.infoLayout[0], 1, boxX, boxY, boxWidth, boxHeight, this.drawParams);
            this.messageBox.paint(graphics);
            Draw.drawFrame(graphics, boxX, boxY, boxWidth, boxHeight, 1);
        }
        // Effects 31..34 fill the whole screen with a color for one frame
        boolean fillScreen = false;
        int fillColor = 0;
        switch (this.effect) {
            case 31:
                fillScreen = true;
                fillColor = 0;
                break;
            case 32:
                fillScreen = true;
                fillColor = 16777215;
                break;
            case 33:
                fillScreen = true;
                fillColor = 16711680;
                break;
            case 34:
                fillScreen = true;
                fillColor = 255;
                break;
        }
        if (fillScreen) {
            graphics.setColor(fillColor);
            // The clip is reset first, so the fill covers the whole screen whatever clip earlier
            // drawing left.
            graphics.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
            graphics.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
            setEffect(0);
        }
        // This counts even while no effect runs. setEffect restarts it, so effect 30 moves one
        // offset pair per paint.
        this.effectFrame++;
        this.tick++;
    }

    /**
     * Advances the scene by one step: the backdrop, the animation and its action codes, every
     * unit, the banner timer and the message box. Every path returns true. The backdrop and all
     * unit slots must exist before the first call.
     */
    @Override
    public final boolean handleKey(int keyCode, int action) {
        this.backdrop.update();
        if (this.animation != null) {
            if (this.animation.isFinished()) {
                // The id is read before dispose so it can be kept in the recent ring.
                int motionId = this.animation.motionId;
                // The finished motion is kept when the ring has room. When it is full, the oldest
                // entry is released and replaced, so at most ten stay cached.
                boolean releaseMotion = true;
                // Keep recently used motions cached, evicting the oldest when full
                if (this.recentIds != null) {
                    boolean stored = false;
                    // The first slot holding 0 counts as free.
                    for (int i = 0; i < this.recentIds.length; i++) {
                        if (this.recentIds[i] == 0) {
                            this.recentIds[i] = motionId;
                            releaseMotion = false;
                            stored = true;
                            break;
                        }
                    }
                    if (!stored) {
                        // When the ring is full, slots are replaced in turn. With recentIndex at
                        // 9, slot 9 is released and refilled, then the index wraps to 0.
                        SpriteCache.removeMotion(this.recentIds[this.recentIndex]);
                        this.recentIds[this.recentIndex++] = motionId;
                        if (this.recentIndex >= this.recentIds.length) {
                            this.recentIndex = 0;
                        }
                        releaseMotion = false;
                    }
                }
                // dispose(true) also frees the motion, which happens only when there is no recent
                // ring.
                this.animation.dispose(releaseMotion);
                this.animation = null;
                // Ending an animation clears every unit's selection, canMove and pose.
                resetUnits();
            } else {
                int actionCode = 0;
                if (this.animation.sequence >= 0) {
                    // The action is read at the current frame before update, so the code fires for
                    // the frame just shown.
                    actionCode = this.animation.getData().sequences[this.animation.sequence].actionAt(this.animation.frame);
                }
                this.animation.update();
                // Codes 30 to 38 become screen effects for paint. Codes 39 and 40 flip the current
                // unit or every unit, 41 and 42 animate the other selected movable units, 43
                // highlights all units, and 44 and 45 animate the current unit.
                switch (actionCode) {
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        setEffect(actionCode);
                        break;
                    case 39:
                        this.units[this.party.current].setFlipped(!this.units[this.party.current].flipped, false);
                        break;
                    case 40:
                        for (int i = 0; i < this.units.length; i++) {
                            this.units[i].setFlipped(!this.units[i].flipped, false);
                        }
                        break;
                    case 41:
                        for (int i = 0; i < this.units.length; i++) {
                            if (this.units[i].selected && i != this.party.current && this.units[i].canMove) {
                                this.units[i].playAction((byte) 1);
                            }
                        }
                        break;
                    case 42:
                        for (int i = 0; i < this.units.length; i++) {
                            if (this.units[i].selected && i != this.party.current && this.units[i].canMove) {
                                this.units[i].playAction((byte) 2);
                            }
                        }
                        break;
                    case 43:
                        for (int i = 0; i < this.units.length; i++) {
                            this.units[i].setHighlighted(true);
                        }
                        // Highlighting changes what the pane shows, so the pane is rebuilt.
                        this.needsRedraw = true;
                        break;
                    case 44:
                        this.units[this.party.current].playAction((byte) 4);
                        break;
                    case 45:
                        this.units[this.party.current].playAction((byte) 5);
                        break;
                }
            }
        }
        // Units update on every call whether or not an animation runs.
        for (int i = 0; i < this.units.length; i++) {
            this.units[i].update();
        }
        if (!this.autoBanner.isClosed()) {
            this.autoBanner.update();
            // Post-decrement: a timer of 2 compares 2, then 1, then 0, so the banner closes on the
            // third call once it is done. An untimed banner, with the timer at 0, closes as soon
            // as isDone is true.
            if (this.autoTimer-- <= 0 && this.autoBanner.isDone()) {
                showMessage(null, false, false);
            }
        }
        if (this.messageQueue.size() > 0 || !this.messageBox.isClosed()) {
            if (!this.messageBox.isClosed()) {
                // An open box holds here until a press of InputState key 6, which first pages
                // through long text and then closes the box.
                if (!InputState.isKeyPressed(6)) {
                    return true;
                }
                if (!this.messageBox.isDone()) {
                    this.messageBox.nextPage();
                    return true;
                }
                // Clearing InputState stops the same press from also acting on the next message or
                // menu.
                InputState.clear();
            }
            // Reached once the box is dismissed or was already closed with messages waiting. The
            // box is emptied before the next batch is loaded.
            this.messageBox.clear();
            if (this.messageQueue.size() > 0) {
                // Each queued message becomes one line, and at most infoLayout[18] are taken. A
                // queue of 5 with a cap of 3 shows three now and two in the next box.
                String[] lines = new String[this.messageQueue.size() > this.infoLayout[18] ? this.infoLayout[18] : this.messageQueue.size()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = (String) this.messageQueue.firstElement();
                    this.messageQueue.removeElementAt(0);
                }
                // infoLayout[16] is passed as the width for the text lines.
                this.messageBox.setLines(lines, this.infoLayout[16]);
                int boxWidth = this.messageBox.textWidth + this.infoLayout[1] + this.infoLayout[3];
                int visibleLines = this.messageBox.lineCount >= this.infoLayout[18] ? this.infoLayout[18] : this.messageBox.lineCount;
                int boxHeight = visibleLines * Settings.lineHeight + this.infoLayout[2] + this.infoLayout[4];
                int boxX = (Settings.screenWidth - boxWidth) / 2;
                int boxY = (this.infoLayout[17] - boxHeight) / 2;
                // The text starts inside the padding, at boxX + infoLayout[1] and boxY +
                // infoLayout[2].
                this.messageBox.setLayout(boxX + this.infoLayout[1], boxY + this.infoLayout[2], 3, visibleLines, Settings.lineHeight, (byte) 0, 0, false, false);
                this.messageBox.setStyle(this.infoLayout[15]);
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Reports whether the scene still has something to show: an animation, a busy unit, a pending
     * or open message, or a running banner timer.
     */
    public final boolean isBusy() {
        if (this.animation != null) {
            return true;
        }
        int i = 0;
        boolean unitBusy;
        while (true) {
            if (i >= this.units.length) {
                unitBusy = false;
                break;
            }
            if (this.units[i] != null && this.units[i].isBusy()) {
                unitBusy = true;
                break;
            }
            i++;
        }
        if (unitBusy) {
            return true;
        }
        if (this.messageQueue.size() <= 0 && this.messageBox.isClosed()) {
            if (this.autoTimer > 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Must be called before the first handleKey or paint, since both use the backdrop without a
     * null check.
     */
    public final void setupBackdrop(int animId) {
        this.backdrop = new AnimPlayer(animId, (byte) 4, (byte) 1);
        this.backdrop.play(0);
        this.backdrop.setBounds(0, 0, Settings.screenWidth, Settings.screenHeight);
    }

    public final void setShowMenus(boolean show) {
        this.showMenus = show;
    }

    /**
     * With a negative target, the unit steps 42 forward where it stands: +42 for a locked card,
     * -42 otherwise. With a target, it stops 42 away from the target. A unit without a locked card
     * aimed at a target at x 60 moves to x 102.
     */
    public final void moveUnit(int index, int targetIndex) {
        BattleUnit unit = this.units[index];
        if (targetIndex < 0) {
            int offset = unit.card.isLocked ? 42 : -42;
            unit.moveTo(unit.x + offset, unit.y);
            return;
        }
        BattleUnit target = this.units[targetIndex];
        int offset = unit.card.isLocked ? -42 : 42;
        unit.moveTo(target.x + offset, target.y);
    }

    /**
     * Pose 4 also plays unit action 3.
     */
    public final void setUnitAction(int index, byte pose) {
        this.units[index].setPose(pose);
        this.units[index].refresh();
        if (pose == 4) {
            this.units[index].playAction((byte) 3);
        }
    }

    /**
     * An id of 0 starts nothing. It clears highlight and damage on every unit, resets them and
     * rebuilds the pane. Any other id creates a new current animation whose getMode picks how
     * paint places it. mirrored is stored in both cases.
     */
    public final void startAnimation(short animId, short animAction, boolean mirrored) {
        if (animId == 0) {
            for (int i = 0; i < this.units.length; i++) {
                this.units[i].setHighlighted(false);
                this.units[i].setDamaged(false);
            }
            resetUnits();
            this.needsRedraw = true;
        } else {
            this.animation = new AnimPlayer(animId, (byte) 0, (byte) 1);
            this.animation.play(animAction);
            this.animation.start();
            this.animationMode = this.animation.getMode();
        }
        this.mirrored = mirrored;
    }

    /**
     * Needs init, setFormation and every setUnit call done first. BData holds the anchor at 0 and
     * 1, player positions at 2 to 13 and enemy positions at 14 to 25. One unit on a side uses
     * layer 1, two use layers 1 and 3, and three use layers 1 to 3.
     */
    public final void loadLayouts() {
        SpriteCache.trimCache();
        short[] data = ResourceLoader.load("BData");
        this.backLayout = ResourceLoader.load("BBack");
        this.paneLayout = ResourceLoader.load("BPane");
        this.mainLayout = ResourceLoader.load("BMain");
        this.itemLayout = ResourceLoader.load("BItem");
        this.targetLayout = ResourceLoader.load("BTarget");
        this.infoLayout = ResourceLoader.load("BInfo");
        this.panel.getList(1).setPageSize(this.itemLayout[0]);
        this.panel.getList(2).setPageSize(this.itemLayout[0]);
        this.anchorX = data[0];
        this.anchorY = data[1];
        this.animationMode = 0;
        this.paneBufferId = SpriteCache.createBuffer(this.paneLayout[3], this.paneLayout[4]);
        // Separate counters let each side read its own table slots however the two sides are
        // ordered in units.
        int playerIndex = 0;
        int enemyIndex = 0;
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i] != null) {
                if (this.units[i].card.isLocked) {
                    switch (this.enemyFormation) {
                        case 1:
                            this.units[i].setHome(data[14], data[15]);
                            this.units[i].layer = 1;
                            break;
                        case 2:
                            this.units[i].setHome(data[16 + (enemyIndex << 1)], data[17 + (enemyIndex << 1)]);
                            this.units[i].layer = enemyIndex == 0 ? 1 : 3;
                            break;
                        case 3:
                            this.units[i].setHome(data[20 + (enemyIndex << 1)], data[21 + (enemyIndex << 1)]);
                            this.units[i].layer = enemyIndex + 1;
                            break;
                    }
                    enemyIndex++;
                } else {
                    switch (this.playerFormation) {
                        case 1:
                            // Player x values are added to the screen width, so they are measured
                            // from the right edge. The third player in formation 3 reads data[12]
                            // and data[13] and lands on layer 3.
                            this.units[i].setHome(Settings.screenWidth + data[2], data[3]);
                            this.units[i].layer = 1;
                            break;
                        case 2:
                            this.units[i].setHome(Settings.screenWidth + data[4 + (playerIndex << 1)], data[5 + (playerIndex << 1)]);
                            this.units[i].layer = playerIndex == 0 ? 1 : 3;
                            break;
                        case 3:
                            this.units[i].setHome(Settings.screenWidth + data[8 + (playerIndex << 1)], data[9 + (playerIndex << 1)]);
                            this.units[i].layer = playerIndex + 1;
                            break;
                    }
                    playerIndex++;
                }
            }
        }
        // Every unit finishes in pose 0 with its selection cleared.
        resetUnits();
    }

    public final void requestRedraw() {
        this.needsRedraw = true;
    }

    /**
     * Clearing InputState keeps a key already held from skipping the new message.
     */
    public final void addMessage(String message) {
        // Queued messages wait until handleKey loads them into the message box in batches.
        this.messageQueue.addElement(message);
        InputState.clear();
    }

    /**
     * Modes 1 and 2 show a fixed banner that setClosable(false) marks as not closable, with no
     * timer. Any other mode clears the banner through showHelp(-1).
     */
    public final void showAutoPrompt(int mode) {
        if (mode == 1) {
            this.autoBanner.setLayout(this.infoLayout[11], this.infoLayout[12], 1, 1, Settings.lineHeight, (byte) 0, 0, false, true);
            // The text may be as wide as the screen minus infoLayout[11] and infoLayout[13]: 240 -
            // 8 - 8 = 224 with those values.
            this.autoBanner.setText("自动战斗", (Settings.screenWidth - this.infoLayout[11]) - this.infoLayout[13]);
            this.autoBanner.setStyle(this.infoLayout[15]);
            this.autoBanner.setClosable(false);
            this.autoTimer = 0;
            return;
        }
        if (mode == 2) {
            this.autoBanner.setLayout(this.infoLayout[11], this.infoLayout[12], 1, 1, Settings.lineHeight, (byte) 0, 0, false, true);
            this.autoBanner.setText("自动逃跑", (Settings.screenWidth - this.infoLayout[11]) - this.infoLayout[13]);
            this.autoBanner.setStyle(this.infoLayout[15]);
            this.autoBanner.setClosable(false);
            this.autoTimer = 0;
            return;
        }
        showHelp(-1);
    }

    /**
     * Replaces the banner with help text for the highlighted entry of menu type: 0 shows the
     * label, 1 the skill description, 2 the item description from DataTable, and 3 the target's
     * name or the group text. A negative type, or type 3 with no entries, leaves the banner
     * cleared.
     */
    public final void showHelp(int type) {
        if (this.party.blocked > 0) {
            return;
        }
        showMessage(null, true, false);
        if (type >= 0) {
            ListEntry entry = this.panel.selectedEntry(type);
            if (type == 0) {
                showMessage(entry.label, true, false);
            } else if (type == 2) {
                InventoryItem item = (InventoryItem) entry.data;
                showMessage(DataTable.getItemInfo(item.itemId).description, true, false);
            } else if (type == 1) {
                showMessage(((ItemInfo) entry.data).description, true, false);
            } else if (type == 3 && this.panel.entries(3).size() > 0) {
                if (!this.panel.isGroup((byte) 3)) {
                    CacheKey target = (CacheKey) this.panel.selectedEntry(3).data;
                    showMessage(this.units[target.id].card.name, true, false);
                    return;
                }
                showMessage("群体目标", true, false);
            }
        }
    }

    /**
     * A null text closes the banner and zeroes the timer. A timed message sets autoTimer to
     * Settings.autoDelay, which handleKey counts down before closing the banner. Nothing changes
     * while party.blocked is positive.
     */
    public final void showMessage(String text, boolean closable, boolean timed) {
        if (this.party.blocked > 0) {
            return;
        }
        if (text == null) {
            this.autoBanner.clear();
            this.autoTimer = 0;
            return;
        }
        this.autoBanner.setLayout(this.infoLayout[11], this.infoLayout[12], 1, 1, Settings.lineHeight, (byte) 0, 0, false, true);
        this.autoBanner.setText(text, (Settings.screenWidth - this.infoLayout[11]) - this.infoLayout[13]);
        this.autoBanner.setStyle(this.infoLayout[15]);
        this.autoBanner.setClosable(closable);
        this.autoTimer = timed ? Settings.autoDelay : 0;
    }

    /**
     * Replaces units with an empty array. handleKey, resetUnits and release call into every slot,
     * so each slot must be filled by setUnit before they run.
     */
    public final void setFormation(int players, int enemies) {
        this.playerFormation = players;
        this.enemyFormation = enemies;
        this.units = new BattleUnit[this.playerFormation + this.enemyFormation];
    }

    /**
     * Resets each card and returns each unit to pose 0 with no selection or movement.
     */
    public final void resetUnits() {
        for (int i = 0; i < this.units.length; i++) {
            this.units[i].card.reset();
            this.units[i].selected = false;
            this.units[i].canMove = false;
            this.units[i].setPose((byte) 0);
            this.units[i].refresh();
        }
    }

    /**
     * The pane is rebuilt on the next paint so the unit's cleared state shows.
     */
    public final void resetUnit(int index) {
        this.units[index].setHighlighted(false);
        this.units[index].setDamaged(false);
        this.needsRedraw = true;
    }

    public final void refreshUnit(int index) {
        this.units[index].refresh();
    }

    /**
     * Every kept motion with an id above 0 is released, along with the pane buffer. After
     * this units is null, so setFormation is needed before reuse.
     */
    public final void release() {
        if (this.backdrop != null) {
            this.backdrop.dispose(true);
        }
        if (this.animation != null) {
            this.animation.dispose(true);
            this.animation = null;
        }
        if (this.recentIds != null) {
            for (int i = 0; i < this.recentIds.length; i++) {
                if (this.recentIds[i] > 0) {
                    SpriteCache.removeMotion(this.recentIds[i]);
                }
            }
        }
        // Units are disposed before the array is dropped, then the pane buffer and the rest of the
        // sprite cache are released.
        for (int i = 0; i < this.units.length; i++) {
            this.units[i].dispose();
        }
        this.units = null;
        this.backdrop = null;
        this.messageBox.clear();
        this.autoBanner.clear();
        this.messageQueue.removeAllElements();
        SpriteCache.releaseBuffer(this.paneBufferId);
        SpriteCache.releaseAll();
    }
}
