// Stand-in for Minecraft's MobEffectCategory: plain state for the members this mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
