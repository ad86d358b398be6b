// Stand-in for Minecraft's MapColor: map palette entries; packed id = colour id * 4 + brightness.
package net.minecraft.world.level.material;

public final class MapColor {
    /**
     * Only five entries exist in this stub; Minecraft's MapColor defines many more.
     */
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 0x6699D8);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id & 3);
    }

    public enum Brightness {
        LOW(0),
        NORMAL(1),
        HIGH(2),
        LOWEST(3);

        public final int id;

        Brightness(int id) {
            this.id = id;
        }
    }
}
