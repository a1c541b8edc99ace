// Generator of the game's binary resources (Java SE, single file). Writes every layout table, data
// table, scene, blank placeholder sprite sheet, motion, the font list, the payment canvas's key
// table /edition and the blank /cmcc images into game/src/main/resources in the formats of
// the game's readers (DataTable, ResourceLoader, Icon, Motion, Scene, FontManager, PayCanvas).
// Run from the project root: java game/tools/GenData.java
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class GenData {
    static final File ROOT = new File("game/src/main/resources");
    static ByteArrayOutputStream buf;
    static DataOutputStream out;

    static void begin() {
        buf = new ByteArrayOutputStream();
        out = new DataOutputStream(buf);
    }

    static void end(String path) throws IOException {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(buf.toByteArray());
        }
    }

    static void shorts(int... v) throws IOException {
        for (int x : v) out.writeShort(x);
    }

    // byte n + n x short; n = 0 for none
    static void list(int... v) throws IOException {
        out.writeByte(v.length);
        shorts(v);
    }

    static void layout(String name, int... v) throws IOException {
        begin();
        out.writeShort(v.length);
        shorts(v);
        end("layout/" + name + ".bin");
    }

    // blank PNG: transparent, or opaque black
    static byte[] png(int w, int h, boolean opaque) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB), "png", b);
        return b.toByteArray();
    }

    // blank sheet of `cells` cells of 16x16 side by side (or all at 0,0 when stacked)
    static void sheet(String path, int cells, boolean stacked, boolean opaque) throws IOException {
        begin();
        out.writeShort(cells);
        for (int i = 0; i < cells; i++) shorts(stacked ? 0 : i * 16, 0, 16, 16);
        byte[] p = png(stacked ? 16 : cells * 16, 16, opaque);
        out.writeInt(p.length);
        out.write(p);
        end(path);
    }

    static void item(int id, String name, String desc, int kind, int category, String cond, int flags,
                     int effect, int[] a, int[] b) throws IOException {
        out.writeShort(id);
        out.writeUTF(name);
        out.writeUTF(desc);
        out.writeByte(kind);
        out.writeShort(0);       // iconId
        out.writeByte(1);        // level
        out.writeInt(10);        // price
        out.writeByte(0);        // marker
        out.writeByte(category); // stack cap
        out.writeUTF(cond);      // use condition (scene id)
        out.writeByte(0);        // classReq: any hero
        out.writeByte(0);        // minLevel
        out.writeInt(flags);
        out.writeShort(0);       // attackPower
        out.writeShort(0);       // defense
        out.writeShort(effect);  // effectId: effect after use/equip
        out.writeShort(0);       // removeEffectId
        list(a);
        list(b);
        list();
    }

    static int[] s(int... v) {
        return v;
    }

    static void unit(String name, int type, int attack, int level, int[] stats, int[] skills) throws IOException {
        out.writeUTF(name);
        out.writeUTF("");
        out.writeByte(type);
        out.writeByte(0);         // race
        out.writeShort(attack);   // attackBase
        out.writeShort(1);        // figure motion id
        out.writeShort(level);
        out.writeShort(0);
        out.writeShort(0);
        for (int v : stats) out.writeInt(v);
        list(skills);
        list();
    }

    // scene: cols x rows cells of tile 0, goal cell tile 1, one enemy
    static void scene(int id, int cols, int rows, int sc, int sr, int gc, int gr,
                      int ec, int er, int sight) throws IOException {
        begin();
        out.writeByte(cols);
        out.writeByte(rows);
        out.writeShort(2001);     // /mappic/1.img
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++) out.writeByte(c == gc && r == gr ? 1 : 0);
        out.writeByte(sc);
        out.writeByte(sr);
        out.writeByte(2);         // facing down
        out.writeShort(1);        // player motion
        out.writeBoolean(true);   // saving allowed
        list(sc, sr);             // not on the start cell
        out.writeByte(gc);
        out.writeByte(gr);
        out.writeByte(1);
        out.writeByte(ec);
        out.writeByte(er);
        out.writeShort(1);
        out.writeByte(sight);
        list(1);                  // one enemy unit (unit id 1)
        end("scene/" + id + ".bin");
    }

    public static void main(String[] args) throws IOException {
        // Layout tables: layers 1, rectangles inside 240x320 (y from bottom negative).
        layout("MMain", 1, 1, 8, 8, 80, 80, 1, 96, 8, 0, 24, 1, 8, 100, 0, 22);
        layout("MRole", 1, 0, -60, 240, 60, 1, 60, 8, 100, 1, 60, 28, 100, 1, 4, 4, 0, 170, 8, 170, 28, 0, 0);
        layout("MProperty", 1, 8, 8, 224, 200, 8, 8, 2, 100, 20, 0, 0, 1);
        layout("MGood", 7, 1, 8, 40, 224, 200, 1, 8, -24, 60, 0);
        layout("MInstruction", 1, 8, 250, 224, 60, 4, 4, 3);
        layout("MItem", 6, 1, 8, 40, 140, 200, 1, 150, 40, 82, 200, 1, 78, 8, 0, 24, 0, 0, 0);
        layout("MSys", 1, 60, 60, 0, 24);
        layout("MTarget", 100, 2);
        layout("Mlog", 1, 8, 240, 224, 72, 4, 4, 3, 8, 4);
        layout("BData", 120, 160, -60, 200, -60, 170, -60, 230, -60, 150, -60, 200, -60, 250,
                60, 200, 60, 170, 60, 230, 60, 150, 60, 200, 60, 250);
        layout("BBack", 1, 0, 0, 0, 0, 0, 0, 240, 320);
        // BPane value 23: HP/MP numbers 100 px right of each hero's bar, so the columns of up to
        // three heroes (33 px apart) stay on the 240 px pane. Its 40 px end 20 px above the
        // screen's foot, so the soft-key labels below show.
        layout("BPane", 2, 0, -60, 240, 40, 1, 4, 4, 32, 32, 1, 40, 4, 120, 12, 1, 1, 2, 2, 100, 14, 0, 1, 100, 4);
        layout("BMain", 0, 0, 0, 0, 20, 250, 60, 250, 100, 250, 140, 250, 180, 250, 1, 0, 1, 2, 3, 4);
        layout("BItem", 4);
        layout("BTarget", 0, -20);
        layout("BInfo", 1, 4, 4, 4, 4, 0, 1, 0, 0, 240, 40, 120, 20, 4, 0, 0, 200, 160, 3);

        // Items and skills (id 0 = none). Flags: 1 usable, 4 equip-only, 32 party, 128 targets.
        begin();
        out.writeShort(6);
        item(1, "药水", "恢复30点HP", 3, 9, "", 1 | 32 | 128, 0, s(), s(-1, 0, -30));
        item(2, "木剑", "攻击+5", 1, 1, "", 4, 0, s(2, 1, 5), s());
        item(3, "布甲", "防御+5", 2, 1, "", 4, 0, s(3, 1, 5), s());
        item(4, "治疗术", "消耗5MP，恢复20点HP", 0, 1, "", 1 | 32 | 128, 0, s(-2, 0, 5), s(-1, 0, -20));
        item(5, "信物", "使用后完成任务", 3, 9, "", 1 | 32 | 128, 1, s(), s(-1, 0, -10));
        item(6, "草药", "只能在第一关使用", 3, 9, "1", 1 | 32 | 128, 0, s(), s(-1, 0, -20));
        end("data/items.bin");

        // Units: 0 and 2 start heroes (2 empty skill slots), 1 enemy (one empty skill; as a party
        // hero, 0 slots). Stats: HP, MP, attack, defence.
        begin();
        out.writeShort(3);
        unit("勇者", 1, 10, 1, s(100, 30, 10, 5), s(2));
        unit("史莱姆", 2, 6, 1, s(40, 10, 6, 2), s(0));
        unit("法师", 1, 8, 1, s(80, 50, 8, 3), s(2));
        end("data/units.bin");

        // Unlock entries: one per stage (stageIds 0, 1), not sellable.
        begin();
        out.writeShort(2);
        out.writeBoolean(false);
        out.writeBoolean(false);
        end("data/cells.bin");

        // Effects, id = index: 0 none; 1 marks quest 1 (SaveManager.setMark slots are 1-based) done
        // (2) and quest 2 current (1).
        begin();
        out.writeShort(2);
        out.writeByte(0);
        out.writeByte(2);
        out.writeByte(1);
        out.writeByte(2);
        out.writeByte(2);
        out.writeByte(1);
        end("data/effects.bin");

        // Scenes (id = stageIds[i] + 1). Stage 1: goal 3 cells right of the start, a wandering
        // enemy far off. Stage 2: enemy 2 cells right of the start that never moves (sight 0),
        // goal 3 cells down.
        scene(1, 20, 24, 1, 1, 4, 1, 15, 20, 2);
        scene(2, 20, 24, 1, 1, 1, 4, 3, 1, 0);

        // Blank placeholder sprite sheets: UI sheet 5001 (layers, icons), tile sheet 2001, and the
        // battle status pane's background 5002, opaque: the pane is composed in an off-screen
        // image that starts white, which a transparent background would leave under white text.
        sheet("other/1.img", 8, true, false);
        sheet("mappic/1.img", 2, false, false);
        sheet("other/2.img", 2, true, true);

        // Motion 1: mode 0, icon 5001, 10 sequences of frames with 1 part (cell 0, layer 0).
        // Sequences 0-2 are the battle commands' animations (attack, skill, item): their frames
        // carry BattleScreen's action codes (reactions, screen effects; not 43, which highlights
        // every unit, not only the acting and hit ones); the rest 0.
        int[][] codes = { { 44, 41, 30, 0 }, { 45, 42, 32, 0 }, { 39, 34, 0, 39 } };
        begin();
        out.writeByte(0);
        out.writeShort(5001);
        out.writeByte(10);
        for (int i = 0; i < 10; i++) {
            int[] c = i < codes.length ? codes[i] : new int[1];
            out.writeByte(c.length);
            for (int f = 0; f < c.length; f++) {
                out.writeByte(c[f]);
                out.writeByte(1);
                out.writeByte(0);
                out.writeByte(0);
                shorts(0, 0);
            }
        }
        end("motion/1.bin");

        // Fonts: id 0 = FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM.
        begin();
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        end("font");

        // /edition, read by the payment canvas: edition 1 = MicroEmulator's default
        // device (soft keys -6/-7, up -1, down -2, canvas size).
        begin();
        out.writeInt(0);
        out.writeShort(1);
        shorts(1, -6, -7, -1, -2, 0, 0);
        end("edition");

        // Blank exit-prompt images; soft.png is four rows of 20 px.
        begin();
        out.write(png(120, 60, false));
        end("cmcc/last.png");
        begin();
        out.write(png(40, 80, false));
        end("cmcc/soft.png");
    }
}
