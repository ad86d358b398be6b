// Stand-in for Minecraft's WalkAnimationState: plain state for the members this mod calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    /**
     * Nothing here updates these fields, so both getters give 0, unlike Minecraft, where update
     * advances them.
     */
    private float speedOld;
    private float speed;
    private float position;

    public float speed(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }

    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
}
