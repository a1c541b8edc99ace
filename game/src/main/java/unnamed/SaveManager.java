/*
 * Holds the game state in static fields and turns it into stored records. init sizes the unlock
 * bitmap, card lists, inventory and marks from DataTable and GameConfig; the card, inventory and
 * slot methods then read those fields without null checks. saveSlot and loadSlot stream the state
 * to and from a record named "save" plus the slot number, in one fixed field order. A separate
 * "time" record keeps each slot's play time and card marks, and a 32-int score table lives apart
 * in "fsave". reset drops the references, so init has to run again afterwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class SaveManager {
    /**
     * One bit per DataTable entry: entry n lives in byte n / 8 at bit n % 8.
     */
    private static byte[] unlockBits;
    public static Vector activeCards;
    private static Vector reserveCards;
    public static Vector items;
    /**
     * Source of InventoryItem uids; each new item takes the current value and advances it, and the
     * counter is saved and restored with the slot.
     */
    private static short nextItemId;
    public static int coins;
    public static byte[] marks;
    public static int stageCount;
    public static int lives;
    public static int level;
    public static short[] bounds;
    public static int bonus = 0;
    public static int timer = 0;
    /**
     * sessionStart is the wall-clock time of the last resumeTimer call and playMillis the play
     * time banked then; storeSaveTime combines them into a slot's total play time.
     */
    private static long sessionStart;
    private static long playMillis;
    /**
     * Per-slot data of the "time" record, sized GameConfig.slotCount by init: total play time, its
     * formatted label, and the GameConfig.cardIdMap values of the cards active at the save.
     */
    private static long[] saveTimes;
    private static String[] saveLabels;
    private static int[][] saveMarks;
    /**
     * Stays -1 until a slot is saved or the "time" record is read; saveCurrent and loadCurrent
     * fall back to 0.
     */
    public static int currentSlot = -1;
    /**
     * Null until loadRecords runs, so getRecord and setRecord depend on it having been called.
     */
    private static int[] scores;
    
    public static void init() {
        int catalogSize = DataTable.count();
        // Rounds up to whole bytes: 20 entries give 20 / 8 = 2 plus one for the remainder, so 3
        // bytes.
        int bitLen = catalogSize / 8;
        if (catalogSize % 8 != 0) {
            bitLen++;
        }
        unlockBits = new byte[bitLen];
        activeCards = new Vector(3);
        reserveCards = new Vector(3);
        items = new Vector(10);
        coins = 0;
        bounds = new short[] { 
            (short)(-GameConfig.viewWidth / 2), (short)(-GameConfig.viewHeight), (short)GameConfig.viewWidth, (short)GameConfig.viewHeight
        };
        level = GameConfig.startLevel;
        stageCount = GameConfig.startStages;
        lives = GameConfig.startLives;
        // Without quest names marks stays null: setMark then ignores every call, while saveSlot
        // and loadSlot read marks.length and so end in their catch blocks, returning 2.
        if (GameConfig.questNames != null) {
            marks = new byte[GameConfig.questNames.length];
        }
        saveTimes = new long[GameConfig.slotCount];
        saveLabels = new String[GameConfig.slotCount];
        saveMarks = new int[GameConfig.slotCount][];
        // Reads the "time" record and, when it parses, resumes the play clock from slot 0's stored
        // time.
        loadSaveTimes(0);
        timer = RecordStore.random(GameConfig.timerBase) + GameConfig.timerJitter;
    }
    
    public static void setRecord(int idx, int val) {
        // Each change rewrites the whole 32-int table to "fsave" at once; the write result is
        // discarded.
        scores[idx] = val;
        
        saveRecords();
    }
    
    public static int getRecord(int idx) {
        return scores[idx];
    }
    
    public static void loadRecords() {
        try {
            byte[] data = RecordStore.read("fsave");
            
            // A missing or empty record jumps to the catch block, which installs the defaults.
            if (data == null || data.length < 1) throw new RuntimeException();
            
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            
            int length = 32;
            
            scores = new int[length];
            
            // Reads 32 ints, 128 bytes; a shorter record ends in an end-of-stream exception and
            // also falls back to the defaults, replacing any ints already read.
            for (int i = 0; i < length; i++) {
                scores[i] = dis.readInt();
            }
            
            dis.close();
        } catch (Exception e) {
            // Every score starts at 0 except entries 1 to 3, which start at 100.
            scores = new int[32];
            
            scores[1] = 100;
            scores[2] = 100;
            scores[3] = 100;
        }
    }
    
    private static boolean saveRecords() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        DataOutputStream dos = new DataOutputStream(bos);
        
        try {
            int length = 32;
            
            for (int i = 0; i < length; i++) {
                dos.writeInt(scores[i]);
            }
            
            // Returns what RecordStore.write reports; an exception while writing, such as scores
            // still being null, yields false.
            return RecordStore.write("fsave", bos.toByteArray());
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isUnlocked(int unlockIndex) {
        int byteIndex = unlockIndex / 8;
        // Index 11 gives byte 1 and bit 11 - 8 = 3, so mask 8. A set bit 7 still tests positive:
        // the byte is sign-extended before the AND, and the mask keeps only bit 7.
        return (unlockBits[byteIndex] & (1 << (unlockIndex - (byteIndex << 3)))) > 0;
    }
    
    public static Pickup unlock(int unlockIndex) {
        Cell cell = DataTable.getCell(unlockIndex);
        // Indexes with no DataTable cell return null and change nothing.
        if (cell != null) {
            if (!cell.sellable && isUnlocked(unlockIndex)) {
                return null;
            }
            int byteIndex = unlockIndex / 8;
            // XOR flips the bit rather than setting it, so for a sellable cell a second call
            // clears it again; non-sellable cells reach this line only while their bit is clear.
            unlockBits[byteIndex] ^= 1 << (unlockIndex - (byteIndex << 3));
            return DataTable.getPickup(unlockIndex);
        }
        return null;
    }
    
    /**
     * Collects, in inventory order, items whose kind equals any entry of itemTypes; the break
     * keeps an item from being added twice when itemTypes repeats a kind. The Vector is new, but
     * its elements are the same objects held in items.
     */
    public static Vector findItemsOfType(byte[] itemTypes, int mode) {
        int count = items.size();
        Vector svec = new Vector(10);
        for (int i = 0; i < count; i++) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            if (item != null) {
                ItemInfo iinfo = DataTable.getItemInfo(item.itemId);
                for (int j = 0; j < itemTypes.length; j++) {
                    if (iinfo.kind == itemTypes[j]) {
                        svec.addElement(item);
                        break;
                    }
                }
            }
        }
        return svec;
    }
    
    /**
     * Sums over every matching entry, which matters for unstackable types where each unit is its
     * own item: three single items of one id give 3.
     */
    public static int countItems(int itemId) {
        int count = items.size();
        int sum = 0;
        for (int i = 0; i < count; i++) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            if (item != null && item.itemId == itemId) {
                sum += item.count;
            }
        }
        return sum;
    }
    
    /**
     * Returns the first entry with the id in inventory order, or null; addItems and removeItems
     * use it to reach the single stack of a stackable type.
     */
    public static InventoryItem findItem(int itemId) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            if (item != null && item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * stackLimit acts as the stack cap. Above 1, items of this type share one stack and the part
     * that does not fit is returned: with a cap of 99 and 95 held, adding 10 adds 4 and returns 6.
     * Otherwise each unit becomes its own InventoryItem with a fresh uid, and 0 is returned.
     */
    public static int addItems(int itemId, int quantity) {
        ItemInfo iinfo = DataTable.getItemInfo(itemId);
        if (iinfo.stackLimit > 1) {
            InventoryItem item = findItem(itemId);
            if (item != null) {
                int nc = iinfo.stackLimit - item.count >= quantity ? quantity : iinfo.stackLimit - item.count;
                item.count += nc;
                quantity -= nc;
            } else {
                // A new stack is capped too: cap 99 with 120 requested creates a stack of 99 and
                // returns 21.
                int nc = iinfo.stackLimit >= quantity ? quantity : iinfo.stackLimit;
                item = new InventoryItem(nextItemId++, itemId, nc);
                items.addElement(item);
                quantity -= nc;
            }
        } else {
            // Unstackable types ignore the cap; a quantity of 0 or less adds nothing and still
            // returns 0.
            for (int i = 0; i < quantity; i++) {
                InventoryItem item = new InventoryItem(nextItemId++, itemId, 1);
                items.addElement(item);
            }
            quantity = 0;
        }
        return quantity;
    }
    
    public static void removeItems(int itemId, int quantity) {
        InventoryItem item;
        // findItem runs again each round because the previous stack may have been removed. Each
        // pass either empties a stack or uses up the quantity, so the loop ends; any quantity
        // beyond what is held is dropped. Removing 2 from three single items deletes the first
        // two.
        for (item = findItem(itemId); item != null && quantity > 0; item = findItem(itemId)) {
            int nc = item.count > quantity ? quantity : item.count;
            item.count -= nc;
            quantity -= nc;
            if (item.count <= 0) {
                items.removeElement(item);
            }
        }
    }
    
    /**
     * Touches only the first item with this uid and never moves on to another; the amount taken is
     * capped at that item's count.
     */
    public static void removeItemById(int uid, int count) {
        InventoryItem item = null;
        int max = items.size();
        for (int i = 0; i < max; i++) {
            InventoryItem item1 = (InventoryItem)items.elementAt(i);
            if (item1 != null && item1.uid == uid) {
                item = item1;
                break;
            }
        }
        if (item != null) {
            int nc = item.count > count ? count : item.count;
            item.count -= nc;
            if (item.count <= 0) {
                items.removeElement(item);
            }
        }
    }
    
    public static void consumeItem(InventoryItem item) {
        ItemInfo iinfo = DataTable.getItemInfo(item.itemId);
        // Items whose info carries flag 512 are used without losing a unit.
        if (iinfo.hasFlag(512)) {
            return;
        }
        item.count--;
        if (item.count <= 0) {
            items.removeElement(item);
        }
    }
    
    /**
     * Returns 1 when the existing stack is at its cap, leaving the inventory unchanged, and 0
     * otherwise. With no stack, or an unstackable type, the passed object itself is appended with
     * count 1 and its uid kept.
     */
    public static int restoreItem(InventoryItem item) {
        ItemInfo iinfo = DataTable.getItemInfo(item.itemId);
        if (iinfo.stackLimit > 1) {
            InventoryItem old = findItem(item.itemId);
            if (old != null) {
                if (old.count + 1 <= iinfo.stackLimit) {
                    old.count++;
                    return 0;
                }
                return 1;
            }
        }
        item.count = 1;
        items.addElement(item);
        return 0;
    }
    
    public static int activeCount() {
        return activeCards.size();
    }
    
    public static Hero getActiveCard(int index) {
        return (Hero)activeCards.elementAt(index);
    }
    
    /**
     * Does nothing if the card is already active. A reserved card is moved over with its state
     * intact; only an unknown id gets a new Hero.
     */
    public static void activateCard(int cardId) {
        int cardIdx = indexOfCard(cardId, 0);
        if (cardIdx < 0) {
            cardIdx = indexOfCard(cardId, 1);
            if (cardIdx >= 0) {
                Object o = reserveCards.elementAt(cardIdx);
                reserveCards.removeElementAt(cardIdx);
                activeCards.addElement(o);
            } else {
                Hero card = new Hero(cardId, false);
                activeCards.addElement(card);
            }
        }
    }
    
    /**
     * Drops the active card outright; shelveCard is the variant that keeps it in reserve.
     */
    public static void removeActiveCard(int cardId) {
        int cardIdx = indexOfCard(cardId, 0);
        if (cardIdx >= 0) {
            activeCards.removeElementAt(cardIdx);
        }
    }
    
    public static void shelveCard(int cardId) {
        int cardIdx = indexOfCard(cardId, 0);
        if (cardIdx >= 0) {
            // Appends before removing with the same index, so the object moves intact to the end
            // of the reserve list.
            reserveCards.addElement(activeCards.elementAt(cardIdx));
            activeCards.removeElementAt(cardIdx);
        }
    }    
    
    /**
     * listType 0 searches the active list and any other value the reserve list; returns -1 when
     * the id is absent.
     */
    public static int indexOfCard(int cardId, int listType) {
        Vector cards = listType == 0 ? activeCards : reserveCards;
        System.out.println(cards.size());
        for (int i = 0; i < cards.size(); i++) {
            if (((Hero)cards.elementAt(i)).id == cardId) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Fires only once timer was already negative before the decrement: from 1, calls return false,
     * false, then true, and timer is refilled with timerBase plus a random part below timerJitter.
     */
    public static boolean tickTimer() {
        if (timer-- < 0) {
            timer = GameConfig.timerBase + RecordStore.random(GameConfig.timerJitter);
            return true;
        }
        return false;
    }
    
    /**
     * Returns 0 on success, 1 when saving is refused at the hero's cell, and 2 when writing fails.
     * Fields are written in exactly the order loadSlot reads them; a given stream receives them
     * and no record is written.
     */
    public static byte saveSlot(int slot, DataOutputStream dos) {
        try {
            Scene scene = GameHost.current().getScene(4);
            Actor player = scene.player;
            byte col = player.cell.col;
            byte row = player.cell.row;
            // Saving goes ahead only when the scene allows it and the player's cell matches none of
            // the (col, row) pairs in noSaveCells. Every other case returns 1.
            boolean isInvalid = true;
            if (scene.saveAllowed) {
                isInvalid = false;
                if (scene.noSaveCells != null) {
                    // Pair i sits at indices 2i and 2i + 1: with {3, 4, 7, 1}, i = 1 compares
                    // against column 7 and row 1.
                    for (int i = 0; i < scene.noSaveCells.length / 2; i++) {
                        if (col == scene.noSaveCells[i << 1] && row == scene.noSaveCells[(i << 1) + 1]) {
                            isInvalid = true;
                            break;
                        }
                    }
                }
            }
            if (isInvalid) {
                return 1;
            }
            ByteArrayOutputStream bos = null;
            // With a caller's stream the method returns right after the last field, so the save
            // time and currentSlot are left as they were.
            if (dos == null) {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
            }
            // Order: scene id, timer, paused flag, cell column and row, direction, level, bonus,
            // lives, stage count, four bounds, then counted active and reserve cards, the unlock
            // bitmap, nextItemId, coins, counted items and counted marks; counts are single bytes.
            dos.writeShort(scene.id);
            dos.writeInt(timer);
            dos.writeBoolean(scene.paused);
            dos.writeShort(player.cell.col);
            dos.writeShort(player.cell.row);
            dos.writeByte(player.direction);
            dos.writeShort(level);
            dos.writeShort(bonus);
            dos.writeByte(lives);
            dos.writeByte(stageCount);
            dos.writeShort(bounds[0]);
            dos.writeShort(bounds[1]);
            dos.writeShort(bounds[2]);
            dos.writeShort(bounds[3]);
            dos.writeByte(activeCards.size());
            for (int i = 0; i < activeCards.size(); i++) {
                Hero card = (Hero)activeCards.elementAt(i);
                card.save(dos);
            }
            dos.writeByte(reserveCards.size());
            for (int i = 0; i < reserveCards.size(); i++) {
                Hero card = (Hero)reserveCards.elementAt(i);
                card.save(dos);
            }
            dos.writeByte(unlockBits.length);
            dos.write(unlockBits);
            dos.writeShort(nextItemId);
            dos.writeInt(coins);
            dos.writeByte(items.size());
            for (int i = 0; i < items.size(); i++) {
                InventoryItem item = (InventoryItem)items.elementAt(i);
                item.save(dos);
            }
            dos.writeByte(marks.length);
            dos.write(marks);
            if (bos == null) {
                return 0;
            }
            byte[] data = bos.toByteArray();
            // A failed write becomes an exception, so the catch returns 2 and no save time is
            // recorded.
            if (!RecordStore.write("save" + slot, data)) {
                throw new RuntimeException();
            }
            storeSaveTime(slot);
            currentSlot = slot;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }
    
    /**
     * Returns 0 on success, 1 when no stream is given and the slot record is missing or empty, and
     * 2 on any read error or length mismatch. Fields assigned before a failure keep their new
     * values; nothing is rolled back.
     */
    public static byte loadSlot(int slot, DataInputStream dis) {
        try {
            if (dis == null) {
                byte[] data = RecordStore.read("save" + slot);
                if (data != null && data.length >= 1) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bais);
                } else {
                    return 1;
                }
            }
            // The scene id is held until the end, when restorePosition uses it with the cell and
            // direction read next.
            short sceneId = dis.readShort();
            timer = dis.readInt();
            Scene scene = GameHost.current().getScene(4);
            scene.setPaused(dis.readBoolean());
            short col = dis.readShort();
            short row = dis.readShort();
            byte dir = dis.readByte();
            level = dis.readShort();
            bonus = dis.readShort();
            lives = dis.readByte();
            stageCount = dis.readByte();
            bounds = new short[4];
            bounds[0] = dis.readShort();
            bounds[1] = dis.readShort();
            bounds[2] = dis.readShort();
            bounds[3] = dis.readShort();
            // Counts come back as signed single bytes; each list is cleared first, so a load
            // replaces rather than merges.
            int count = dis.readByte();
            activeCards.removeAllElements();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    Hero card = new Hero(dis);
                    activeCards.addElement(card);
                }
            }
            count = dis.readByte();
            reserveCards.removeAllElements();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    Hero card = new Hero(dis);
                    reserveCards.addElement(card);
                }
            }
            count = dis.readByte();
            // The stored unlock table must be exactly as long as the one init builds from
            // DataTable.count(); otherwise the whole load is rejected.
            if (count != unlockBits.length) {
                dis.close();
                throw new RuntimeException();
            }
            // Fills the existing array in place, so it keeps the size init gave it.
            dis.read(unlockBits);
            nextItemId = dis.readShort();
            coins = dis.readInt();
            count = dis.readByte();
            // nextItemId has been restored before the items, so later additions continue from the
            // saved counter.
            items.removeAllElements();
            for (int i = 0; i < count; i++) {
                InventoryItem it = new InventoryItem(dis);
                items.addElement(it);
            }
            count = dis.readByte();
            // The same length rule applies to marks, which init sizes from GameConfig.questNames.
            if (count != marks.length) {
                dis.close();
                throw new RuntimeException();
            }
            dis.read(marks);
            // A stream passed in by the caller is closed here too.
            dis.close();
            // Resumes the play-time clock from the stored time of the loaded slot.
            loadSaveTimes(slot);
            // The position is restored only after every field has been read and screen 4 has been
            // asked for.
            GameHost.current().switchScreen(4, 0);
            GameHost.current().restorePosition(sceneId, col, row, dir);
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }
    
    public static Hero getActiveCardAt(int gameObjectIndex, int index) {
        return (Hero)activeCards.elementAt(index);
    }
    
    public static void addCoins(int amount) {
        // Clamps to 0..coinCap: with 50 coins, adding -80 leaves 0, and any total at or above the
        // cap becomes exactly coinCap.
        int total = coins;
        total += amount;
        if (total >= GameConfig.coinCap) {
            coins = GameConfig.coinCap;
        } else if (total < 0) {
            coins = 0;
        } else {
            coins = total;
        }
    }
    
    /**
     * Slots are 1-based and stored at slot - 1. Only slots 1 through marks.length are written;
     * anything else is ignored.
     */
    public static void setMark(int slot, int value) {
        if (marks != null && slot > 0 && slot <= marks.length) {
            marks[slot - 1] = (byte)value;
        }
    }
    
    /**
     * Total play time is afterwards playMillis plus the wall-clock time elapsed since this call.
     */
    public static void resumeTimer(long startMs) {
        playMillis = startMs;
        sessionStart = System.currentTimeMillis();
    }
    
    private static void loadSaveTimes(int activeSlot) {
        // Layout: a byte for the last saved slot, then per slot an 8-byte time, a mark count byte
        // and that many mark bytes, read as unsigned 0 to 255.
        byte[] data = RecordStore.read("time");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                currentSlot = dis.readByte();
                for (int i = 0; i < saveTimes.length; i++) {
                    saveTimes[i] = dis.readLong();
                    saveLabels[i] = RecordStore.format(saveTimes[i]);
                    int markCount = dis.readUnsignedByte();
                    if (markCount > 0) {
                        saveMarks[i] = new int[markCount];
                        for (int j = 0; j < markCount; j++) {
                            saveMarks[i][j] = dis.readUnsignedByte();
                        }
                    }
                }
                // A negative activeSlot reads the record without touching the play clock.
                if (activeSlot >= 0) {
                    resumeTimer(saveTimes[activeSlot]);
                }
            } catch (Exception e) {
                // On a short or broken record the play clock restarts from 0; slots parsed before
                // the error keep their values.
                resumeTimer(0L);
                return;
            }
        } else {
            // Without a record, labels become empty and marks null, while saveTimes keeps its
            // values and the play clock is not resumed.
            for (int i = 0; i < saveTimes.length; i++) {
                saveLabels[i] = "";
                saveMarks[i] = null;
            }
        }
    }
    
    private static void storeSaveTime(int slot) {
        // Resumed with 60000 ms banked and saved 5000 ms later, the slot stores 65000.
        saveTimes[slot] = System.currentTimeMillis() - sessionStart + playMillis;
        saveLabels[slot] = RecordStore.format(saveTimes[slot]);
        currentSlot = slot;
        if (activeCards.size() > 0) {
            saveMarks[slot] = new int[activeCards.size()];
            for (int i = 0; i < saveMarks[slot].length; i++) {
                saveMarks[slot][i] = GameConfig.cardIdMap[getActiveCard(i).id];
            }
        } else {
            saveMarks[slot] = null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Rewrites every slot's entry, not only the one just saved; a failed write is ignored
            // and the in-memory values stay updated.
            dos.writeByte(currentSlot);
            for (int i = 0; i < saveTimes.length; i++) {
                dos.writeLong(saveTimes[i]);
                if (saveMarks[i] != null) {
                    dos.writeByte(saveMarks[i].length);
                    for (int j = 0; j < saveMarks[i].length; j++) {
                        dos.writeByte(saveMarks[i][j]);
                    }
                } else {
                    dos.writeByte(0);
                }
            }
            RecordStore.write("time", bos.toByteArray());
        } catch (Exception e) {
            return;
        }
    }
    
    public static String getSaveLabel(int slot) {
        return saveLabels[slot];
    }
    
    public static long getSaveTime(int slot) {
        return saveTimes[slot];
    }
    
    /**
     * Null for a slot saved with no active cards or with no stored marks.
     */
    public static int[] getSaveMarks(int slot) {
        return saveMarks[slot];
    }
    
    /**
     * With no slot chosen yet, slot 0 is used and becomes currentSlot.
     */
    public static byte saveCurrent(DataOutputStream dos) {
        if (currentSlot < 0) {
            currentSlot = 0;
        }
        return saveSlot(currentSlot, null);
    }
    
    public static byte loadCurrent(DataInputStream dis) {
        if (currentSlot < 0) {
            currentSlot = 0;
        }
        return loadSlot(currentSlot, null);
    }
    
    /**
     * Only the collections and arrays are dropped; scores, coins, counters and currentSlot keep
     * their values, and init must run again before methods that use the dropped fields.
     */
    public static void reset() {
        unlockBits = null;
        activeCards = null;
        reserveCards = null;
        items = null;
        bounds = null;
        marks = null;
        saveTimes = null;
        saveLabels = null;
        saveMarks = null;
    }
    
    public static String msgNoStore = "此处不能存档！";
    
    public static String msgSaveError = "存档错误！";
    
    public static String msgSaveOk = "存档成功！";
    
    public static String msgInvalidSave = "无效存档！";
    
    public static String msgLoadFail = "读挡失败！";
}
