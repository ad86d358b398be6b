// Stand-in for Minecraft's Warden: plain anger and brain memories, no vibration listening.
package net.minecraft.world.entity.monster.warden;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Warden extends Monster {
    private final AngerManagement angerManagement = new AngerManagement();

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.ATTACK_DAMAGE, 30.0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Brain<Warden> getBrain() { return (Brain<Warden>) super.getBrain(); }

    public boolean canTargetEntity(Entity entity) {
        // Unlike Minecraft, armour stands and entities outside the world border stay targetable
        // here.
        return entity instanceof LivingEntity living && entity.level() == level() && living.isAlive()
                && !(entity instanceof Player player && (player.isCreative() || player.isSpectator()))
                && !isAlliedTo(entity) && !(entity instanceof Warden) && !entity.isInvulnerable();
    }

    public void increaseAngerAt(Entity entity) { increaseAngerAt(entity, 35, true); }

    public void increaseAngerAt(Entity entity, int amount, boolean listen) {
        // The listen flag is ignored here; Minecraft uses it to play the listening sound.
        if (!isNoAi() && canTargetEntity(entity)) angerManagement.increaseAnger(entity, amount);
    }

    public AngerManagement getAngerManagement() { return angerManagement; }

    public int getActiveAnger() { return angerManagement.getActiveAnger(null); }

    public void clearAnger(Entity entity) { angerManagement.clearAnger(entity); }

    public void setAttackTarget(LivingEntity entity) {
        getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, entity);
        setTarget(entity);
    }

    /**
     * Empty here; Minecraft gives Darkness to players within the radius of the position.
     */
    public static void applyDarknessAround(ServerLevel level, Vec3 position, Entity source, int radius) {
    }

    @Override
    public LivingEntity getTarget() {
        return getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(super.getTarget());
    }

    @Override
    protected void customServerAiStep() {
        if (level() instanceof ServerLevel server) getBrain().tick(server, this);
        super.customServerAiStep();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        CompoundTag saved = new CompoundTag();
        angerManagement.entries().forEach((id, value) -> saved.putInt(id.toString(), value));
        tag.put("anger", saved);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        angerManagement.entries().clear();
        if (tag.contains("anger")) {
            CompoundTag saved = tag.getCompound("anger");
            for (String key : saved.getAllKeys()) angerManagement.entries().put(UUID.fromString(key), saved.getInt(key));
        }
    }
}
