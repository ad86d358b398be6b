// Stand-in for Minecraft's Style: formatting is not kept, every style call returns the same style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }

    public Style withColor(ChatFormatting color) {
        return this;
    }

    public Style withColor(int rgb) {
        return this;
    }

    public Style withBold(Boolean bold) {
        return this;
    }

    public Style withItalic(Boolean italic) {
        return this;
    }

    public Style applyFormat(ChatFormatting format) {
        return this;
    }

    public boolean isEmpty() {
        return true;
    }
}
