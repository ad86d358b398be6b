/*
 * Manages centipedes summoned as a player's guardian, using persistent data for the owner UUID and
 * expiry tick on the centipede and for the cooldown on the player. summon finds a free surface
 * near the owner, spawns and tags a centipede there and starts the cooldown. The other helpers
 * look up the owner by UUID on each call and decide whether the guardian is still valid, what it
 * may attack, and where it may move or be pulled back to. All timing uses the overworld game
 * clock, so expiry and cooldown advance the same way in any dimension. The clone handler carries
 * the cooldown over to the player's new entity.
 */
package dev.nightfall.reward;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.centipede.SurfaceCrawler;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/// A crawling companion that hunts hostile mobs near its owner and expires
/// 2400 ticks after it was summoned.
@EventBusSubscriber(modid = "nightfall")
public final class GuardianCentipede {
    /**
     * OWNER being present is the only thing that marks a centipede as a guardian; EXPIRES holds an
     * absolute overworld game tick; COOLDOWN is stored on the player, not on the centipede.
     */
    public static final String OWNER = "NightfallGuardianOwner";
    public static final String EXPIRES = "NightfallGuardianExpires";
    public static final String COOLDOWN = "NightfallGuardianCooldown";

    public static boolean guardian(CentipedeEntity centipede) {
        return centipede.getPersistentData().hasUUID(OWNER);
    }

    @Nullable
    public static ServerPlayer owner(CentipedeEntity centipede) {
        // Yields null on the client, for ordinary centipedes, and when the owner is not among the
        // players of the centipede's own level, for example when logged out or in another
        // dimension.
        return centipede.level() instanceof ServerLevel level && guardian(centipede)
                ? (ServerPlayer) level.getPlayerByUUID(centipede.getPersistentData().getUUID(OWNER))
                : null;
    }

    public static boolean valid(CentipedeEntity centipede) {
        ServerPlayer owner = owner(centipede);
        // Expiry is compared with overworld time, as summon wrote it: a guardian summoned at tick
        // 10000 stores 12400 and stays valid through tick 12399.
        return owner != null && owner.isAlive() && owner.level() == centipede.level()
                && owner.getServer().overworld().getGameTime()
                < centipede.getPersistentData().getLong(EXPIRES);
    }

    public static boolean enemy(CentipedeEntity centipede, LivingEntity entity) {
        ServerPlayer owner = owner(centipede);
        // The 56-block range is measured from the owner, not the centipede; other guardians of any
        // owner and entities allied to the owner are never enemies.
        return owner != null && entity.distanceToSqr(owner) <= 56.0 * 56.0
                && entity instanceof Enemy && entity != centipede && entity.isAlive()
                && !(entity instanceof CentipedeEntity other && guardian(other))
                && !entity.isAlliedTo(owner);
    }

    @Nullable
    public static LivingEntity target(CentipedeEntity centipede) {
        ServerPlayer owner = owner(centipede);
        // Beyond 60 blocks from the owner the guardian hunts nothing; otherwise it scans 32 blocks
        // around itself, filters by enemy, and takes the candidate nearest to itself.
        if (owner == null || centipede.distanceToSqr(owner) > 60.0 * 60.0) {
            return null;
        }
        return centipede.level().getEntitiesOfClass(LivingEntity.class,
                        centipede.getBoundingBox().inflate(32.0), entity -> enemy(centipede, entity))
                .stream()
                .min(Comparator.comparingDouble(centipede::distanceToSqr))
                .orElse(null);
    }

    public static void keepNearOwner(CentipedeEntity centipede) {
        ServerPlayer owner = owner(centipede);
        // Leash of 64 blocks from the owner: past it the guardian is reattached to a fresh surface
        // near the owner, or removed if no surface can be found.
        if (owner == null || centipede.distanceToSqr(owner) <= 64.0 * 64.0) {
            return;
        }
        SurfaceCrawler.Face surface = spawnSurface(owner);
        if (surface != null) {
            centipede.attach(surface);
        } else {
            centipede.discard();
        }
    }

    public static boolean permitsMove(CentipedeEntity centipede, Vec3 step) {
        ServerPlayer owner = owner(centipede);
        // Uses the same 64-block leash as keepNearOwner, judged at the step's end point; without a
        // resolvable owner every move is allowed.
        return owner == null
                || centipede.position().add(step).distanceToSqr(owner.position()) <= 64.0 * 64.0;
    }

    @Nullable
    private static SurfaceCrawler.Face spawnSurface(ServerPlayer owner) {
        ServerLevel level = owner.serverLevel();
        // Searches growing squares of radius 2 to 6 around the owner, from 2 blocks below the feet
        // to 1 above; each larger square rescans the inner blocks, and the first passing position
        // wins.
        for (int radius = 2; radius <= 6; radius++) {
            for (BlockPos pos : BlockPos.betweenClosed(owner.blockPosition().offset(-radius, -2, -radius),
                    owner.blockPosition().offset(radius, 1, radius))) {
                // Skips unloaded chunks and any block whose centre lies within 2 blocks of the
                // owner (squared distance under 4), so the guardian does not appear on top of the
                // player.
                if (!level.hasChunkAt(pos) || pos.distToCenterSqr(owner.position()) < 4.0) {
                    continue;
                }
                SurfaceCrawler.Face face = SurfaceCrawler.resolve(level,
                        new SurfaceCrawler.Face(pos.immutable(), Direction.UP));
                // A candidate needs a resolvable, valid upward face whose head box overlaps
                // neither block collision nor any entity.
                if (face != null && SurfaceCrawler.valid(level, face)
                        && level.noCollision(SurfaceCrawler.headBox(face.center()))
                        && level.getEntities((net.minecraft.world.entity.Entity) null,
                        SurfaceCrawler.headBox(face.center())).isEmpty()) {
                    return face;
                }
            }
        }
        return null;
    }

    public static boolean summon(ServerPlayer owner) {
        long now = owner.getServer().overworld().getGameTime();
        // Creative players skip the cooldown check here and never have a cooldown written below.
        if (!owner.getAbilities().instabuild
                && owner.getPersistentData().getLong(COOLDOWN) > now) {
            return false;
        }
        ServerLevel level = owner.serverLevel();
        SurfaceCrawler.Face surface = spawnSurface(owner);
        if (surface == null) {
            return false;
        }
        CentipedeEntity centipede = Nightfall.CENTIPEDE.get().create(level);
        centipede.markCommandSpawned();
        centipede.setPersistenceRequired();
        centipede.getPersistentData().putUUID(OWNER, owner.getUUID());
        // Lifespan is 24000 / 10 = 2400 ticks, a tenth of a day.
        centipede.getPersistentData().putLong(EXPIRES, now + 24000L / 10);
        centipede.attach(surface);
        centipede.setGuardianVisual(true);
        // If the level rejects the entity, false is returned before the cooldown is written, so a
        // failed spawn costs nothing.
        if (!level.addFreshEntity(centipede)) {
            return false;
        }
        if (!owner.getAbilities().instabuild) {
            // Cooldown is 24000 / 2 = 12000 ticks, half a day, counted from the summon tick.
            owner.getPersistentData().putLong(COOLDOWN, now + 24000L / 2);
        }
        return true;
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Without this copy the new player entity created on respawn would start with no cooldown
        // stored.
        event.getEntity().getPersistentData().putLong(COOLDOWN,
                event.getOriginal().getPersistentData().getLong(COOLDOWN));
    }

    private GuardianCentipede() {
    }
}
