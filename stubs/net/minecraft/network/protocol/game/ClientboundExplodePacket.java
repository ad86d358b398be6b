// Stand-in for Minecraft's ClientboundExplodePacket: the explosion a client is told about, kept as plain state.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

public class ClientboundExplodePacket implements Packet<ClientGamePacketListener> {
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final List<BlockPos> toBlow;
    private final Vec3 knockback;
    private final Explosion.BlockInteraction blockInteraction;
    private final ParticleOptions smallExplosionParticles;
    private final ParticleOptions largeExplosionParticles;
    private final Holder<SoundEvent> explosionSound;

    public ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback,
            Explosion.BlockInteraction blockInteraction, ParticleOptions smallExplosionParticles,
            ParticleOptions largeExplosionParticles, Holder<SoundEvent> explosionSound) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        // List.copyOf makes the list unmodifiable and throws on null entries; Minecraft's packet
        // keeps a plain mutable copy.
        this.toBlow = List.copyOf(toBlow);
        // The knockback is kept as given, null included; Minecraft's packet stores it as three
        // floats, with zeros for null.
        this.knockback = knockback;
        this.blockInteraction = blockInteraction;
        this.smallExplosionParticles = smallExplosionParticles;
        this.largeExplosionParticles = largeExplosionParticles;
        this.explosionSound = explosionSound;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getPower() {
        return power;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Vec3 getKnockback() {
        return knockback;
    }

    public Explosion.BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public ParticleOptions getSmallExplosionParticles() {
        return smallExplosionParticles;
    }

    public ParticleOptions getLargeExplosionParticles() {
        return largeExplosionParticles;
    }

    public Holder<SoundEvent> getExplosionSound() {
        return explosionSound;
    }
}
