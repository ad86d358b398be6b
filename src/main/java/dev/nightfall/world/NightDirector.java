/*
 * Governs Nightfall monster lifecycles. join vets entities as they enter a level, and clear and
 * clearDarkness discard them. Darkness entities are created either at a player's position or at
 * random nearby spots checked by NightRules. tick runs RearGhostDirector on every tick in the mine
 * and at night elsewhere, and runs a spawn batch every INTERVAL game ticks when the darkness
 * policy allows. attemptBatch keeps its own running count, so CAP holds within a batch without
 * recounting entities.
 */
package dev.nightfall.world;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.monster.NightMonster;
import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.darkness.DarknessEntity;
import dev.nightfall.monster.rearghost.RearGhostDirector;
import dev.nightfall.monster.rearghost.RearGhostEntity;
import dev.nightfall.reward.GuardianCentipede;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.mine.MineDimension;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NightDirector {
    private NightDirector() {}

    public static void join(EntityJoinLevelEvent event) {
        // Guardian centipedes skip every check below.
        if (event.getEntity() instanceof CentipedeEntity c && GuardianCentipede.guardian(c)) return;
        // A rear ghost is cancelled if it has no owner, if the owner's level disallows rear
        // ghosts, or if RearGhostDirector already finds one for that owner.
        if (!event.getLevel().isClientSide && event.getEntity() instanceof RearGhostEntity rearGhost) {
            Player owner = rearGhost.owner();
            if (owner == null || !StoryPolicy.rearghost(owner)
                    || RearGhostDirector.find(owner) != null) {
                event.setCanceled(true);
                return;
            }
        }
        if (event.getLevel() instanceof ServerLevel server && event.getEntity() instanceof CentipedeEntity c) {
            // At night, an enabled centipede must also pass its own admit check.
            if (c.isMechanicEnabled() && NightRules.isNight(server) && !c.admit(server)) {
                event.setCanceled(true);
                return;
            }
        }
        // Every NightMonster that reaches this point joins only while its mechanic is enabled and
        // it is night in that level; the mine always counts as night.
        if (!event.getLevel().isClientSide && event.getEntity() instanceof NightMonster m) {
            if (!m.isMechanicEnabled()
                    || !NightRules.isNight(event.getLevel()))
                event.setCanceled(true);
        }
    }

    public static int clear(ServerLevel level) {
        // Collects first and discards afterwards, so entities are not removed while the level's
        // entity iteration is in progress.
        ArrayList<Entity> targets = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof NightMonster) targets.add(entity);
        }
        targets.forEach(Entity::discard);
        return targets.size();
    }

    public static int clearDarkness(ServerLevel level) {
        List<? extends DarknessEntity> targets = level.getEntities(Nightfall.DARKNESS.get(), e -> true);
        targets.forEach(Entity::discard);
        return targets.size();
    }

    public static boolean spawn(ServerLevel level, BlockPos pos, boolean natural) {
        return spawnAt(level, Vec3.atBottomCenterOf(pos), natural);
    }

    private static boolean spawnAt(ServerLevel level, Vec3 pos, boolean natural) {
        DarknessEntity entity = Nightfall.DARKNESS.get().create(level);
        if (entity == null) return false;
        // Faces a random yaw from 0 to 360 degrees with level pitch.
        entity.moveTo(pos.x, pos.y, pos.z, level.random.nextFloat() * 360.0F, 0.0F);
        // natural picks spawn type NATURAL; otherwise COMMAND is passed to finalizeSpawn.
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(pos)),
                natural ? MobSpawnType.NATURAL : MobSpawnType.COMMAND, null);
        return level.addFreshEntity(entity);
    }

    public static boolean tryPriority(ServerPlayer player, int count) {
        // The priority spawn goes exactly at the player's position, and only when
        // priorityRejection returns the literal "OK".
        return NightRules.priorityRejection(player, count, player.serverLevel().random).equals("OK")
                && spawnAt(player.serverLevel(), player.position(), true);
    }

    public static int attemptBatch(ServerLevel level) {
        if (!StoryPolicy.darkness(level) || !NightConfig.DARKNESS_ACTIVE.get() || !NightRules.isNight(level) || !NightConfig.ENABLED.get()) return 0;
        int count = NightRules.count(level);
        int spawned = 0;
        int radius = NightConfig.RADIUS.get();
        for (ServerPlayer player : level.players()) {
            if (!NightRules.eligible(player)) continue;
            // Each eligible player gets one priority try, then up to ATTEMPTS-1 random tries, all
            // stopping once count reaches CAP.
            if (count < NightConfig.CAP.get() && tryPriority(player, count)) { count++; spawned++; }
            for (int i = 1; i < NightConfig.ATTEMPTS.get() && count < NightConfig.CAP.get(); i++) {
                // Even attempts stay close and odd attempts use the full radius; with RADIUS 24,
                // i=1 spreads ±24 and i=2 spreads ±8.
                int spread = i % 2 == 0 ? Math.min(8, radius) : radius;
                // nextInt(2s+1)-s gives a uniform offset in [-s, s].
                int x = player.getBlockX() + level.random.nextInt(spread * 2 + 1) - spread;
                int z = player.getBlockZ() + level.random.nextInt(spread * 2 + 1) - spread;
                // baseY lies within ±8 of the player, and the dy scan adds ±4 from top to bottom,
                // so vertical reach is ±12 and the highest accepted spot is taken.
                int baseY = player.getBlockY() + level.random.nextInt(17) - 8;
                for (int dy = 4; dy >= -4; dy--) {
                    BlockPos pos = new BlockPos(x, baseY + dy, z);
                    if (NightRules.rejection(level, pos, count, true).equals("OK") && spawn(level, pos, true)) {
                        count++;
                        spawned++;
                        break;
                    }
                }
            }
        }
        return spawned;
    }

    public static void tick(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // In the mine, rear ghosts tick regardless of the time, and the darkness batch is never
        // reached.
        if (MineDimension.isMine(level)) {
            RearGhostDirector.tick(level);
            return;
        }
        if (!NightRules.isNight(level)) return;
        RearGhostDirector.tick(level);
        // Batches run only on game times divisible by INTERVAL; with INTERVAL 20, that is once
        // every 20 ticks.
        if (StoryPolicy.darkness(level) && level.getGameTime() % NightConfig.INTERVAL.get() == 0L) attemptBatch(level);
    }
}
