/*
 * Makes a NightNpc follow and guard a player by storing that player's UUID in the entity's
 * persistent data. tick stops following when the owner is missing, dead, spectating, in another
 * level, beyond 96 blocks, or when favor is below followFavor. Otherwise it checks every 10 ticks,
 * once the cooldown has passed, and hits each qualifying enemy within 8 blocks for 40. A landed
 * hit starts a 200-tick cooldown and 60 ticks of dark particles, sets an attack expression and
 * sends a payload to tracking clients.
 */
package dev.nightfall.npc;

import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.reward.GuardianCentipede;
import dev.nightfall.reward.RewardPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class NightNpcCompanion {
    private static final String FOLLOW = "NightFollowing";
    /**
     * Holds a target's UUID only while this class's hurt call runs, so darkDamage can recognise
     * that damage.
     */
    private static final Set<UUID> attacking = new HashSet<>();

    public static UUID following(NightNpc npc) {
        var tag = npc.getPersistentData();
        return tag.hasUUID(FOLLOW) ? tag.getUUID(FOLLOW) : null;
    }

    public static ServerPlayer owner(NightNpc npc) {
        var id = following(npc);
        // Null when not following or when the entity is not in a server level.
        return id == null || !(npc.level() instanceof ServerLevel level) ? null : (ServerPlayer) level.getPlayerByUUID(id);
    }

    public static void start(NightNpc npc, ServerPlayer player) {
        npc.getPersistentData().putUUID(FOLLOW, player.getUUID());
        npc.getPersistentData().remove("NightNextWander");
        npc.getNavigation().stop();
    }

    public static void stop(NightNpc npc) {
        npc.getPersistentData().remove(FOLLOW);
        // Records the block where following ended as NightHome.
        npc.getPersistentData().putLong("NightHome", npc.blockPosition().asLong());
        npc.getNavigation().stop();
    }

    public static boolean valid(NightNpc npc, ServerPlayer player) {
        return player != null && player.isAlive() && !player.isSpectator()
                && player.level() == npc.level()
                && npc.distanceToSqr(player) <= 9216.0;
    }

    public static boolean darkDamage(DamageSource source, LivingEntity target) {
        // True only for damage dealt directly by a NightNpc during the attack loop's try block.
        return source.getDirectEntity() instanceof NightNpc && attacking.contains(target.getUUID());
    }

    public static void tick(NightNpc npc) {
        if (following(npc) == null) {
            return;
        }
        var player = owner(npc);
        if (!valid(npc, player)
                || NightNpcState.get(npc.getServer()).favor < NightNpcState.get(npc.getServer()).followFavor) {
            stop(npc);
            return;
        }

        var now = npc.getServer().overworld().getGameTime();
        var tag = npc.getPersistentData();
        // A missing key reads as 0, so no particles appear before the first attack.
        if (now < tag.getLong("NightGuardParticlesUntil")
                && npc.tickCount % 4 == 0
                && npc.level() instanceof ServerLevel level) {
            var box = npc.getBoundingBox();
            // Black dust, four particles every fourth tick, spread around the middle of the body.
            level.sendParticles(new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 1.2F), npc.getX(), box.getCenter().y, npc.getZ(), 4, 0.35, 0.70, 0.35, 0.02);
        }
        // Waits out the attack cooldown and then checks only every 10th tick.
        if (now < tag.getLong("NightGuardAttackAt") || npc.tickCount % 10 != 0) {
            return;
        }

        var attacked = false;
        // Keeps hostile mobs that are alive, not tamed, not guardian centipedes and not allied to
        // the owner, within 8 blocks (64 squared) and in line of sight.
        for (var target : npc.level().getEntitiesOfClass(LivingEntity.class, npc.getBoundingBox().inflate(8.0),
                entity -> entity instanceof Enemy
                        && entity.isAlive()
                        && !entity.isSpectator()
                        && (!(entity instanceof TamableAnimal pet) || !pet.isTame())
                        && (!(entity instanceof CentipedeEntity centipede) || !GuardianCentipede.guardian(centipede))
                        && !entity.isAlliedTo(player)
                        && npc.distanceToSqr(entity) <= 64.0
                        && npc.hasLineOfSight(entity))) {
            attacking.add(target.getUUID());
            // The finally block removes the mark even if hurt throws, so later damage is not
            // treated as this attack's.
            try {
                // Becomes true if any target accepted the hit.
                attacked |= target.hurt(npc.damageSources().mobAttack(npc), 40.0F);
            } finally {
                attacking.remove(target.getUUID());
            }
        }
        if (attacked) {
            // An attack at game time 1000 allows the next at 1200 and shows particles until 1060.
            tag.putLong("NightGuardAttackAt", now + 200L);
            tag.putLong("NightGuardParticlesUntil", now + 60L);
            npc.social.attackExpression();
            PacketDistributor.sendToPlayersTrackingEntity(npc,
                    new RewardPayload(RewardPayload.NIGHT_GUARD, npc.getUUID(), 60));
        }
    }

    private NightNpcCompanion() {
    }
}
