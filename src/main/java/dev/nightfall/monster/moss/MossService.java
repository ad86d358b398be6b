/*
 * Runs the server side of moss growth on blocks, keeping all state in `MossData.get(level)`:
 * `entries` (stage, timer, block and automatic flag per position), `protectedUntil`,
 * `nextAttempts` and `paused`. `rejection` is the shared gate, and `advance`, `infectNaturally`
 * and the commands built on them go through it. `tick` runs once per server tick: it wipes
 * everything when moss is not allowed, and otherwise counts timers down every 20 ticks while a
 * survivor is nearby. When a stage-3 timer expires, `tick` breaks the block. Each change to an
 * entry is pushed to the players tracking that chunk as a one-cell `MossPayload`, while `snapshot`
 * sends a whole chunk with the reset flag set.
 */
package dev.nightfall.monster.moss;

import dev.nightfall.NightConfig;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.NightRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MossService {

    private MossService() {
    }

    /**
     * Returns a translation key naming the first failed check, or the literal "OK"; callers test
     * for success by comparing to "OK". The checks run in order: story policy, config, night,
     * loaded and entity-ticking chunk, world border, then the block itself, then capacity.
     */
    public static String rejection(ServerLevel level, BlockPos pos) {
        if (!StoryPolicy.moss(level)) return Text.key("story.nightfall.mine_only");
        if (!NightConfig.MOSS_ACTIVE.get()) return Text.key("text.nightfall.moss_service.454");
        if (!NightRules.isNight(level)) return Text.key("text.nightfall.moss_service.455");
        if (!level.hasChunkAt(pos) || !level.isPositionEntityTicking(pos)) {
            return Text.key("text.nightfall.moss_service.456");
        }
        if (!level.getWorldBorder().isWithinBounds(pos)) return Text.key("text.nightfall.night_rules.093");

        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() instanceof LiquidBlock) return Text.key("text.nightfall.moss_service.457");
        // A negative destroy speed marks an unbreakable block, so such blocks can never carry
        // moss.
        if (state.getDestroySpeed(level, pos) < 0.0F) return Text.key("text.nightfall.moss_service.458");
        // Blocks that are not drawn as plain models are refused, except chests, ender chests,
        // beds, shulker boxes and signs, which are identified by their block entity.
        if (state.getRenderShape() != RenderShape.MODEL) {
            BlockEntity entity = level.getBlockEntity(pos);
            if (!(entity instanceof ChestBlockEntity || entity instanceof EnderChestBlockEntity
                    || entity instanceof BedBlockEntity || entity instanceof ShulkerBoxBlockEntity
                    || entity instanceof SignBlockEntity)) {
                return Text.key("text.nightfall.moss_service.459");
            }
        }

        MossData data = MossData.get(level);
        // The cap applies only to positions that have no entry yet, so existing entries can still
        // advance when the map is full.
        if (data.stage(pos) == 0 && data.size() >= MossData.MAX_ENTRIES) {
            return Text.key("text.nightfall.moss_service.460");
        }
        return "OK";
    }

    /**
     * Returns the stage after the call, or 0 if `rejection` refused. A missing entry, or an entry
     * whose block has changed, restarts at stage 1 with `GROWTH_TICKS`. Otherwise the stage rises
     * by one up to 3: for example 2→3 sets the timer to `CRUMBLE_TICKS`. At stage 3 nothing
     * changes, but the entry is still marked dirty and synced.
     */
    public static int advance(ServerLevel level, BlockPos pos) {
        if (!rejection(level, pos).equals("OK")) return 0;
        MossData data = MossData.get(level);
        Block block = level.getBlockState(pos).getBlock();
        MossData.Entry entry = data.entries.get(pos);
        if (entry == null || entry.block != block) {
            entry = new MossData.Entry(block, 1, MossData.GROWTH_TICKS);
            // `immutable()` stores a copy, so a mutable `BlockPos` passed in by a caller cannot
            // later shift the map key.
            data.entries.put(pos.immutable(), entry);
        } else if (entry.stage < 3) {
            entry.stage++;
            entry.remaining = entry.stage == 3 ? MossData.CRUMBLE_TICKS : MossData.GROWTH_TICKS;
        }
        data.setDirty();
        sync(level, pos, entry);
        return entry.stage;
    }

    /**
     * Returns false when there was no entry. Syncing with a null entry sends stage 0 and block id
     * 0 for the cell.
     */
    public static boolean remove(ServerLevel level, BlockPos pos) {
        MossData data = MossData.get(level);
        if (data.entries.remove(pos) == null) return false;
        data.setDirty();
        sync(level, pos, null);
        return true;
    }

    /**
     * After removal, the position is shielded from natural infection for 400 game ticks. When the
     * protection map is at the cap, the first key in its iteration order is evicted to make room.
     */
    public static boolean scrape(ServerLevel level, BlockPos pos) {
        if (!remove(level, pos)) return false;
        MossData data = MossData.get(level);
        if (data.protectedUntil.size() >= MossData.MAX_ENTRIES) {
            data.protectedUntil.remove(data.protectedUntil.keySet().iterator().next());
        }
        data.protectedUntil.put(pos.immutable(), level.getGameTime() + 400L);
        data.setDirty();
        return true;
    }

    /**
     * Works only on positions that are not mossed and not protected. `advance` creates and syncs
     * the stage-1 entry, and this method then flags it as automatic so that `tick` advances it
     * without player action.
     */
    public static boolean infectNaturally(ServerLevel level, BlockPos pos) {
        MossData data = MossData.get(level);
        if (data.stage(pos) != 0 || data.protectedAt(pos, level.getGameTime())) return false;
        if (advance(level, pos) == 0) return false;
        data.entries.get(pos).automatic = true;
        data.setDirty();
        return true;
    }

    /**
     * Returns the number of entries before clearing. It iterates over a copy of the keys because
     * `remove` mutates `entries`, and each removal sends its own clearing packet.
     */
    public static int clear(ServerLevel level) {
        MossData data = MossData.get(level);
        int count = data.size();
        for (BlockPos pos : new ArrayList<>(data.entries.keySet())) {
            remove(level, pos);
        }
        return count;
    }

    /**
     * When moss is disallowed, every entry is removed and synced, and pending `nextAttempts` are
     * dropped. Otherwise `MossDirector` runs every tick, and the timer work below runs only on
     * game times divisible by 20.
     */
    public static void tick(ServerLevel level) {
        MossData data = MossData.get(level);
        if (!StoryPolicy.moss(level) || !NightConfig.MOSS_ACTIVE.get() || !NightRules.isNight(level)) {
            clear(level);
            data.nextAttempts.clear();
            return;
        }
        MossDirector.tick(level);
        if (level.getGameTime() % 20L != 0L) return;

        // Expired protections are purged here, once per second of game time.
        if (data.protectedUntil.entrySet().removeIf(entry -> entry.getValue() <= level.getGameTime())) {
            data.setDirty();
        }
        List<ServerPlayer> players = level.players().stream()
                .filter(player -> player.isAlive() && !player.isSpectator()).toList();
        // Iterates over a snapshot of the entries, because `advance` and `remove` change the map
        // during the loop.
        for (Map.Entry<BlockPos, MossData.Entry> item : new ArrayList<>(data.entries.entrySet())) {
            BlockPos pos = item.getKey();
            MossData.Entry entry = item.getValue();
            if (!level.hasChunkAt(pos) || !level.isPositionEntityTicking(pos)) continue;
            BlockState state = level.getBlockState(pos);
            // If the block was replaced or became unbreakable, the entry is dropped rather than
            // kept for a different block.
            if (state.getBlock() != entry.block || state.getDestroySpeed(level, pos) < 0.0F) {
                remove(level, pos);
                continue;
            }
            // `paused` freezes every timer. Entries that are not automatic count down only once
            // they reach stage 3, so their earlier stages change only through `advance` calls.
            if (data.paused || !entry.automatic && entry.stage < 3) continue;

            // A survivor is a living non-spectator within 8 blocks (64 squared) of the block's
            // centre. Creative players also count for entries that are not automatic, but not for
            // automatic ones.
            boolean hasSurvivor = players.stream().anyMatch(player -> (!entry.automatic || !player.isCreative())
                    && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D);
            if (!hasSurvivor) continue;
            // Each pass subtracts the 20 elapsed ticks. For example, `remaining` = 100 expires
            // after five passes with a survivor present; passes without one do not count.
            entry.remaining -= 20;
            data.setDirty();
            if (entry.remaining <= 0) {
                if (entry.stage < 3) {
                    advance(level, pos);
                } else {
                    remove(level, pos);
                    // The block is broken with no drops, after the entry is removed and cleared on
                    // clients.
                    level.destroyBlock(pos, false);
                }
            }
        }
    }

    /**
     * Builds a single-cell, non-reset packet. It is sent only when the chunk is loaded, to the
     * players tracking that chunk.
     */
    private static void sync(ServerLevel level, BlockPos pos, MossData.Entry entry) {
        MossPayload packet = new MossPayload(level.dimension().location(), new ChunkPos(pos).toLong(), false,
                List.of(new MossPayload.Cell(pos, entry == null ? 0 : entry.stage,
                        entry == null ? 0 : BuiltInRegistries.BLOCK.getId(entry.block))));
        if (level.hasChunkAt(pos)) {
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), packet);
        }
    }

    /**
     * Sends one player a reset packet for `chunk`, which replaces the client's cells there. With
     * `clear` set, or when moss is inactive, the list is empty, so the chunk's cells are wiped.
     * Finding the chunk's cells scans every entry in the level.
     */
    public static void snapshot(ServerPlayer player, ServerLevel level, ChunkPos chunk, boolean clear) {
        List<MossPayload.Cell> cells = new ArrayList<>();
        if (!clear && StoryPolicy.moss(level) && NightConfig.MOSS_ACTIVE.get() && NightRules.isNight(level)) {
            MossData.get(level).entries.forEach((pos, entry) -> {
                if (new ChunkPos(pos).equals(chunk)) {
                    cells.add(new MossPayload.Cell(pos, entry.stage, BuiltInRegistries.BLOCK.getId(entry.block)));
                }
            });
        }
        PacketDistributor.sendToPlayer(player, new MossPayload(level.dimension().location(), chunk.toLong(), true, cells));
    }
}
