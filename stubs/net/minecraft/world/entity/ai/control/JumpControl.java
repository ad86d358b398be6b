// Stand-in for Minecraft's JumpControl: plain state for the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() { this.jump = true; }

    public void tick() {
        mob.setJumping(jump);
        if (jump && mob.onGround()) mob.jumpFromGround();
        jump = false;
    }
}
