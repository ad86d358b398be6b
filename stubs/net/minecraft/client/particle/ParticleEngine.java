// Stand-in for Minecraft's ParticleEngine: keeps the particles and emitters made, ticking them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final List<Emitter> emitters = new ArrayList<>();

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Always a plain Particle; Minecraft uses the type's registered provider.
        Particle particle = new Particle(Minecraft.getInstance().level, options, x, y, z, xd, yd, zd);
        particles.add(particle);
        return particle;
    }

    public void createTrackingEmitter(Entity entity, ParticleOptions options, int lifetime) {
        emitters.add(new Emitter(entity, options, lifetime));
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
        // Emitters only age here and spawn nothing, unlike Minecraft's, which emit particles
        // around the entity.
        emitters.removeIf(emitter -> ++emitter.age >= emitter.lifetime);
    }

    public static final class Emitter {
        public final Entity entity;
        public final ParticleOptions options;
        public final int lifetime;
        int age;

        Emitter(Entity entity, ParticleOptions options, int lifetime) {
            this.entity = entity;
            this.options = options;
            this.lifetime = lifetime;
        }
    }
}
