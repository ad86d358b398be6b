// Stand-in for Minecraft's Particle: position, motion, colour, size and lifetime, aged each tick.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public class Particle {
    protected final ClientLevel level;
    protected final ParticleOptions options;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float quadSize = 0.2F;
    protected int lifetime = 20;
    protected int age;
    protected boolean removed;

    public Particle(ClientLevel level, ParticleOptions options, double x, double y, double z, double xd, double yd,
                    double zd) {
        this.level = level;
        this.options = options;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    public Particle scale(float scale) {
        quadSize *= scale;
        return this;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * Moves by the full velocity with no gravity, friction or collision, unlike Minecraft's
     * Particle, which applies them each tick.
     */
    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        x += xd;
        y += yd;
        z += zd;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
