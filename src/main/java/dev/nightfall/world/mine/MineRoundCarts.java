/*
 * Spawns chest minecarts for the current mine run and removes carts left from earlier runs.
 * generate and addFifthStage pick spots per storey with a Random seeded from the layout seed, and
 * tag each cart with the run id under ROUND. Once run.roundCarts is set, join and tick discard any
 * minecart in the mine whose tag differs from the current run id. Before discarding, they clear a
 * chest cart's loot table and contents. join also tags newly spawned carts with the current id.
 */
package dev.nightfall.world.mine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class MineRoundCarts {
    public static final String ROUND = "NightfallCartRound";

    private static boolean managed(Entity entity) { return entity instanceof MinecartChest || entity instanceof Minecart; }

    /**
     * Collects first so discards happen outside the iteration over the level's entities.
     */
    public static void clearLoaded(ServerLevel level) {
        List<Entity> old = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) if (managed(entity)) old.add(entity);
        old.forEach(MineRoundCarts::discardWithoutLoot);
    }

    private static void discardWithoutLoot(Entity entity) {
        if (entity instanceof MinecartChest cart) { cart.setLootTable(null); cart.clearItemStacks(); }
        entity.discard();
    }

    public static void generate(ServerLevel level) {
        // Setting roundCarts turns on the stale check for carts from other runs.
        MineRun run = MineRun.get(level); run.roundCarts = true; run.setDirty();
        Random random = new Random(MineLayoutPlan.get(level).seed() ^ 0x43415254534cL);
        // One goal per storey, each 2 or 3.
        place(level, run, random, new ArrayList<>(), new int[]{2 + random.nextInt(2), 2 + random.nextInt(2)});
    }

    public static void addFifthStage(ServerLevel level) {
        MineRun run = MineRun.get(level); if (run.stage < 5) return;
        Random random = new Random(MineLayoutPlan.get(level).seed() ^ 0x464946544843L);
        // One cart per storey; half the time one random storey gets a second.
        int[] goals = {1, 1}; if (random.nextBoolean()) goals[random.nextInt(2)]++;
        List<BlockPos> selected = new ArrayList<>();
        // Existing carts' positions join the spacing list so new carts keep away from them.
        for (Entity entity : level.getAllEntities()) if (managed(entity)) selected.add(entity.blockPosition());
        place(level, run, random, selected, goals);
    }

    /**
     * goals needs one entry per storey in STOREYS order. Straight rails are tried before empty
     * floor spots, each group in random order, until the storey's goal is met.
     */
    private static void place(ServerLevel level, MineRun run, Random random, List<BlockPos> selected, int[] goals) {
        int floor = 0;
        for (int y : MineChunkGenerator.STOREYS) {
            List<BlockPos> rails = new ArrayList<>(); List<BlockPos> fallback = new ArrayList<>();
            for (int x = -53; x <= 52; x++)
                for (int z = -53; z <= 52; z++) {
                    if (Math.abs(x) < 8 && Math.abs(z) < 8) continue; // skip the centre area
                    BlockPos at = new BlockPos(x, y, z);
                    // A spot needs a loaded, non-stair column, a sturdy top face below and no
                    // fluid.
                    if (!level.hasChunkAt(at) || MineMap.stair(level, x, z)
                            || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)
                            || !level.getFluidState(at).isEmpty()) continue;
                    BlockState state = level.getBlockState(at);
                    if (state.is(Blocks.RAIL) && (state.getValue(RailBlock.SHAPE) == RailShape.NORTH_SOUTH
                            || state.getValue(RailBlock.SHAPE) == RailShape.EAST_WEST)) rails.add(at);
                    else if (state.isAir() && level.getBlockState(at.above()).isAir()) fallback.add(at);
                }
            Collections.shuffle(rails, random); Collections.shuffle(fallback, random); rails.addAll(fallback);
            int goal = goals[floor++];
            int placed = 0;
            for (BlockPos at : rails) {
                if (selected.stream().anyMatch(p -> p.distSqr(at) < 144)) continue; // keep carts 12 blocks apart
                MinecartChest cart = new MinecartChest(level, at.getX() + 0.5, at.getY() + 0.0625, at.getZ() + 0.5);
                // The test cart is discarded if its box would collide or be obstructed.
                if (!level.noCollision(cart) || !level.isUnobstructed(cart)) { cart.discard(); continue; }
                BlockState before = level.getBlockState(at);
                // A rail with a random straight shape is laid under carts placed on bare floor.
                if (!before.is(Blocks.RAIL)) level.setBlock(at, Blocks.RAIL.defaultBlockState()
                        .setValue(RailBlock.SHAPE, random.nextBoolean() ? RailShape.NORTH_SOUTH : RailShape.EAST_WEST), Block.UPDATE_CLIENTS);
                cart.getPersistentData().putString(ROUND, run.id);
                cart.setLootTable(MineCartLoot.TABLE, random.nextLong());
                // Only a successful spawn counts toward the goal; on failure a rail laid here is
                // replaced by the original block.
                if (level.addFreshEntity(cart)) {
                    selected.add(at);
                    if (++placed >= goal) break;
                } else if (!before.is(Blocks.RAIL)) {
                    level.setBlock(at, before, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    private static boolean stale(Entity entity) {
        if (!managed(entity) || !(entity.level() instanceof ServerLevel level) || !MineDimension.isMine(level)) return false;
        // Only applies inside the mine and after roundCarts is set.
        MineRun run = MineRun.get(level); return run.roundCarts && !run.id.equals(entity.getPersistentData().getString(ROUND));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent e) {
        if (!managed(e.getEntity()) || !(e.getLevel() instanceof ServerLevel level) || !MineDimension.isMine(level)) return;
        // Stale carts loaded from disk are cancelled before they enter the level; fresh spawns,
        // including those from place, get the current run id.
        if (e.loadedFromDisk() && stale(e.getEntity())) { discardWithoutLoot(e.getEntity()); e.setCanceled(true); }
        else if (!e.loadedFromDisk()) e.getEntity().getPersistentData().putString(ROUND, MineRun.get(level).id);
    }

    /** Removes carts from an earlier run as soon as they tick. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(EntityTickEvent.Pre e) {
        if (!stale(e.getEntity())) return;
        discardWithoutLoot(e.getEntity());
        // Cancelling skips the rest of the discarded cart's tick.
        e.setCanceled(true);
    }

    private MineRoundCarts() {}
}
