// Stand-in for Minecraft's Input: the movement impulses and key flags of the local player.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
    public boolean shiftKeyDown;
}
