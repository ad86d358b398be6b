// Stand-in for Minecraft's Style: formatting is not kept, every style call returns the same style.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
