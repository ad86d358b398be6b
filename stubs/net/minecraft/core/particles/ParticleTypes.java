// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("totem_of_undying");
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(ResourceLocation.withDefaultNamespace("dust"));

    private ParticleTypes() {
    }

    /**
     * Builds each type from its id alone and registers nothing; the game registers particle types
     * in its particle type registry.
     */
    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(name));
    }
}
