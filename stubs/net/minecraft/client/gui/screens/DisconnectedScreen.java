// Stand-in for Minecraft's DisconnectedScreen: a title and the reason given.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    public Component getReason() {
        return reason;
    }

    public Screen getParent() {
        return parent;
    }
}
