/*
 * Runs a creeper ghost's custom explosion during a mine run and handles the damage and drops that
 * follow from it. explode stores the recipient in a thread-local for the length of the blast, so
 * drops() can catch item entities the blast spawns and put them into that player's inventory.
 * After the blast, run ores that were intact before and are gone now are removed from the run and
 * counted toward it. nonlethal limits ghost damage to players in the mine. centipede turns ghost
 * damage to a centipede into an outright kill that is tagged in its persistent data.
 */
package dev.nightfall.world.mine;

import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.creeperghost.CreeperGhost;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "nightfall")
public final class MineCreeperBlast {
    /** Explosion power of the ghost's blast. */
    public static final float POWER = 4.5f;

    /**
     * Set only while explode is running on this thread and null otherwise, so drops() leaves item
     * entities from any other source alone.
     */
    private static final ThreadLocal<ServerPlayer> RECIPIENT = new ThreadLocal<>();

    private MineCreeperBlast() {}

    /** Detonates a blast at the ghost whose drops go to the recipient. Mine
     *  fixtures and unbreakable blocks hold. Run ores destroyed by the blast
     *  count toward the run, clamped to the run's objective. */
    public static void explode(CreeperGhost ghost, ServerPlayer recipient) {
        ServerLevel level = recipient.serverLevel();
        MineRun run = MineRun.get(level);
        // Returns before touching any run state when the run is not active or the ghost's mechanic
        // is off.
        if (!run.running() || !ghost.isMechanicEnabled()) return;

        // The explosion must not be what loads chunks around the ghost.
        BlockPos center = ghost.blockPosition();
        // Checks a 21-block cube (offsets -10 to +10) around the ghost; if any of it is unloaded,
        // the blast is skipped entirely.
        if (!level.hasChunksAt(center.offset(-10, -10, -10), center.offset(10, 10, 10))) return;

        // Remember which run ores are intact before the blast.
        java.util.HashSet<Long> original = new java.util.HashSet<>();
        // Only ores that are loaded and still deepslate coal ore go into the snapshot, so the
        // count below rises only for blocks this blast removed.
        for (long p : run.ores) {
            if (level.hasChunkAt(BlockPos.of(p)) && level.getBlockState(BlockPos.of(p)).is(Blocks.DEEPSLATE_COAL_ORE))
                original.add(p);
        }

        // The earlier value is restored in the finally block rather than cleared, so an enclosing
        // explode call on the same thread keeps its own recipient.
        ServerPlayer previous = RECIPIENT.get();
        RECIPIENT.set(recipient);
        try {
            // Centres the blast 0.4 above the ghost's feet with power POWER and no fire; blocks
            // break only when mobGriefing is on, while entities are hit either way.
            Explosion boom = new Explosion(level, ghost, null, new ExplosionDamageCalculator() {
                @Override
                public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter reader, BlockPos pos,
                                                                   BlockState state, FluidState fluid) {
                    // A huge resistance stops the blast's rays at fixtures and unbreakable blocks
                    // (negative destroy speed). shouldBlockExplode excludes the same blocks, so a
                    // ray that reaches one still cannot destroy it.
                    if (MineRun.fixture(pos) || state.getDestroySpeed(reader, pos) < 0.0f) {
                        return Optional.of(3_600_000.0f);
                    }
                    // Example: a dry block with resistance 6.0 counts as 1.8, while a waterlogged
                    // block keeps its full 6.0.
                    return super.getBlockExplosionResistance(explosion, reader, pos, state, fluid)
                            // Blocks without fluid keep only 30% of their resistance.
                            .map(resistance -> fluid.isEmpty()
                                    ? resistance * 0.30f
                                    : resistance);
                }

                @Override
                public boolean shouldBlockExplode(Explosion explosion, BlockGetter reader, BlockPos pos,
                                                  BlockState state, float power) {
                    return !MineRun.fixture(pos) && state.getDestroySpeed(reader, pos) >= 0.0f;
                }

                @Override
                public float getKnockbackMultiplier(Entity entity) {
                    // Players get no knockback.
                    return entity instanceof Player ? 0.0f : super.getKnockbackMultiplier(entity);
                }
            }, ghost.getX(), ghost.getY() + 0.4, ghost.getZ(), POWER, false,
                    level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
                            ? Explosion.BlockInteraction.DESTROY
                            : Explosion.BlockInteraction.KEEP,
                    ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER,
                    SoundEvents.GENERIC_EXPLODE);
            // onExplosionStart returns true when a handler cancels the blast; the ore bookkeeping
            // below still runs and then finds nothing changed.
            if (!EventHooks.onExplosionStart(level, boom)) {
                // explode() gathers blocks and hurts entities. finalizeExplosion breaks the blocks
                // and spawns the drops while RECIPIENT is still set, so drops() sees them; false
                // skips particle spawning on the server.
                boom.explode();
                boom.finalizeExplosion(false);
                // With KEEP, the list of blocks to break is emptied so the packet sends no block
                // positions.
                if (!boom.interactsWithBlocks()) boom.clearToBlow();
                for (ServerPlayer player : level.players()) {
                    // Players within 64 blocks receive the explode packet, carrying their own
                    // knockback vector from getHitPlayers; players who were not hit get null.
                    if (player.distanceToSqr(ghost) < 64.0 * 64.0) {
                        player.connection.send(new ClientboundExplodePacket(ghost.getX(), ghost.getY() + 0.4,
                                ghost.getZ(), POWER, boom.getToBlow(),
                                boom.getHitPlayers().get(player), boom.getBlockInteraction(),
                                boom.getSmallExplosionParticles(), boom.getLargeExplosionParticles(),
                                boom.getExplosionSound()));
                    }
                }
            }
        } finally {
            // Runs even if the blast throws, so a stale recipient never captures later drops.
            if (previous == null) RECIPIENT.remove();
            else RECIPIENT.set(previous);
        }

        for (long p : original) {
            // remove() returns true only while the ore is still listed, so no ore is counted
            // twice. Example: objective 20, count 19, two ores destroyed gives 20.
            if (!level.getBlockState(BlockPos.of(p)).is(Blocks.DEEPSLATE_COAL_ORE) && run.ores.remove(p)) {
                run.pending.remove(p);
                run.count = Math.min(run.objective(), run.count + 1);
            }
        }
        // Marks the run dirty even when nothing changed.
        run.setDirty();
        // Pushes inventory slots changed by absorbed drops to the recipient's client.
        recipient.inventoryMenu.broadcastChanges();
    }

    /**
     * Lowest priority, so this handler runs after the others on the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(EntityJoinLevelEvent event) {
        ServerPlayer recipient = RECIPIENT.get();
        if (recipient == null || recipient.level() != event.getLevel()
                || !(event.getEntity() instanceof ItemEntity item)) return;
        // Blast drops go into the recipient's inventory; the entity is cancelled
        // once fully absorbed, otherwise it keeps the remainder.
        ItemStack stack = item.getItem().copy();
        // add() shrinks the copy by what fits. Example: 64 cobblestone with room for 40 leaves the
        // entity holding 24.
        recipient.getInventory().add(stack);
        if (stack.isEmpty()) event.setCanceled(true);
        else item.setItem(stack);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void nonlethal(LivingDamageEvent.Pre event) {
        // Creeper ghost damage to players in the mine is capped at half max
        // health, never kills, and is never raised.
        if (event.getSource().getEntity() instanceof CreeperGhost
                && event.getEntity() instanceof ServerPlayer player
                && MineDimension.isMine(player.level())) {
            // Example: max health 20, health 6, incoming 8 gives min(8, min(10, 5)) = 5; at health
            // 1 the damage becomes 0.
            event.setNewDamage(Math.min(event.getNewDamage(),
                    Math.min(player.getMaxHealth() * 0.5f,
                            Math.max(0.0f, player.getHealth() - 1.0f))));
        }
    }

    @SubscribeEvent
    public static void centipede(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof CreeperGhost
                && event.getEntity() instanceof CentipedeEntity centipede
                && MineDimension.isMine(centipede.level())) {
            // The blast damage itself is cancelled; the centipede is killed
            // directly instead, marked as disrupted.
            event.setCanceled(true);
            if (centipede.isAlive()) {
                // The tag is set before the kill so the death handling can read it; if the
                // centipede survives the kill, the tag is removed so only a real death carries it.
                MineCartTrap.cry(centipede);
                centipede.getPersistentData().putBoolean("NightfallCentipedeDisrupted", true);
                centipede.hurt(centipede.damageSources().genericKill(), Float.MAX_VALUE);
                if (centipede.isAlive()) {
                    centipede.getPersistentData().remove("NightfallCentipedeDisrupted");
                }
            }
        }
    }
}
