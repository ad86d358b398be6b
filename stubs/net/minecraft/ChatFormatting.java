// Stand-in for Minecraft's ChatFormatting: the text colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED("dark_red", '4', 0xAA0000),
    GRAY("gray", '7', 0xAAAAAA);

    private final char code;

    /**
     * Name and colour are dropped in this stub; Minecraft keeps both.
     */
    ChatFormatting(String name, char code, Integer color) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
