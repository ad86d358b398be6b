// Stand-in for Minecraft's in-game Gui: NeoForge's left/right HUD heights.
package net.minecraft.client.gui;

public class Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;
}
