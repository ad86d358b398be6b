// Stand-in for Minecraft's DisconnectedScreen: a screen with a title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    /**
     * Parent and reason are dropped in this stub.
     */
    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
    }
}
