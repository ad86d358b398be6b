// Stand-in for Minecraft's WorldBorder: a square border with a centre and size, and its listeners.
package net.minecraft.world.level.border;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * The size only ever jumps to a new value. Minecraft's WorldBorder can move between sizes over
 * time, and its Settings also carry the target size and time, which this stub drops.
 */
public class WorldBorder implements dev.nightfall.mixin.SnowBorderAccess {
    public static final double MAX_SIZE = 5.999997E7F;
    private final List<BorderChangeListener> listeners = new ArrayList<>();
    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;
    private double damagePerBlock = 0.2;
    private double damageSafeZone = 5.0;
    private int warningTime = 15;
    private int warningBlocks = 5;
    private int absoluteMaxSize = 29999984;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ(), pos.getX() + 1.0, pos.getZ() + 1.0);
    }

    public boolean isWithinBounds(AABB box) {
        return isWithinBounds(box.minX, box.minZ, box.maxX, box.maxZ);
    }

    public boolean isWithinBounds(double x1, double z1, double x2, double z2) {
        return x2 > getMinX() && x1 < getMaxX() && z2 > getMinZ() && z1 < getMaxZ();
    }

    public double getMinX() { return Math.max(centerX - size / 2.0, -absoluteMaxSize); }
    public double getMinZ() { return Math.max(centerZ - size / 2.0, -absoluteMaxSize); }
    public double getMaxX() { return Math.min(centerX + size / 2.0, absoluteMaxSize); }
    public double getMaxZ() { return Math.min(centerZ + size / 2.0, absoluteMaxSize); }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
        for (BorderChangeListener l : getListeners()) l.onBorderCenterSet(this, x, z);
    }

    public void setSize(double size) {
        this.size = size;
        for (BorderChangeListener l : getListeners()) l.onBorderSizeSet(this, size);
    }

    public void setDamagePerBlock(double damage) {
        this.damagePerBlock = damage;
        for (BorderChangeListener l : getListeners()) l.onBorderSetDamagePerBlock(this, damage);
    }

    public void setDamageSafeZone(double safeZone) {
        this.damageSafeZone = safeZone;
        for (BorderChangeListener l : getListeners()) l.onBorderSetDamageSafeZOne(this, safeZone);
    }

    public void setWarningTime(int time) {
        this.warningTime = time;
        for (BorderChangeListener l : getListeners()) l.onBorderSetWarningTime(this, time);
    }

    public void setWarningBlocks(int blocks) {
        this.warningBlocks = blocks;
        for (BorderChangeListener l : getListeners()) l.onBorderSetWarningBlocks(this, blocks);
    }

    public void addListener(BorderChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BorderChangeListener listener) {
        listeners.remove(listener);
    }

    protected List<BorderChangeListener> getListeners() {
        return List.copyOf(listeners);
    }

    @Override
    public List<BorderChangeListener> nightfall$listeners() {
        return listeners;
    }

    public Settings createSettings() {
        return new Settings(centerX, centerZ, damagePerBlock, damageSafeZone, warningBlocks, warningTime, size);
    }

    public void applySettings(Settings settings) {
        setCenter(settings.centerX, settings.centerZ);
        setDamagePerBlock(settings.damagePerBlock);
        setDamageSafeZone(settings.safeZone);
        setWarningBlocks(settings.warningBlocks);
        setWarningTime(settings.warningTime);
        setSize(settings.size);
    }

    public static class Settings {
        private final double centerX;
        private final double centerZ;
        private final double damagePerBlock;
        private final double safeZone;
        private final int warningBlocks;
        private final int warningTime;
        private final double size;

        Settings(double centerX, double centerZ, double damagePerBlock, double safeZone, int warningBlocks, int warningTime, double size) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.damagePerBlock = damagePerBlock;
            this.safeZone = safeZone;
            this.warningBlocks = warningBlocks;
            this.warningTime = warningTime;
            this.size = size;
        }
    }
}
