/*
 * Keeps a client-side cache of moss cells from MossPayload and carpet cells from
 * CarpetVisualPayload, keyed by block position. Every entry point calls ensureWorld first, which
 * empties both maps and the renderer cache whenever the client level changes. A cell records its
 * target stage and the growth at its last change, so growth glides to the new stage over 10 game
 * ticks. Cells set to stage 0 fade out, and tick drops them once those 10 ticks have passed.
 */
package dev.nightfall.client.moss;

import dev.nightfall.monster.moss.MossPayload;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.CarpetVisualPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;

final class MossClientData {
    record Cell(int stage, int blockId, long changedAt, float previous) {
        float growth(final double gameTime) {
            // With previous 0 and stage 3, five ticks after the change this gives 0 + 3 × 0.5 =
            // 1.5; from tick 10 on, the clamp holds it at 3.
            return previous + (stage - previous) * (float) Math.clamp((gameTime - changedAt) / 10.0, 0D, 1D);
        }
    }
    static final Map<BlockPos, Cell> CELLS = new HashMap<>(), CARPETS = new HashMap<>();
    /**
     * The level that the cached cells belong to; it is null when no level is loaded.
     */
    private static ClientLevel owner;

    /** All moss and carpet cells currently known to the client. */
    static Stream<Map.Entry<BlockPos, Cell>> surfaces() {
        return Stream.concat(CELLS.entrySet().stream(), CARPETS.entrySet().stream());
    }

    public static void acceptCarpets(final CarpetVisualPayload packet) {
        ensureWorld();
        // Carpet visuals are kept only in the snow dimension.
        if (owner == null || !SnowWorldgen.isSnow(owner)) return;
        final long now = owner.getGameTime();
        // Resync both sides: missing entries clear, supplied cells grow.
        for (final BlockPos pos : List.copyOf(CARPETS.keySet()))
            if (!packet.cells().containsKey(pos) && CARPETS.get(pos).stage() > 0) {
                final Cell old = CARPETS.get(pos);
                CARPETS.put(pos, new Cell(0, old.blockId(), now, old.growth(now)));
            }
        packet.cells().forEach((pos, stateId) -> {
            // The block state id is stored as the id of its block in the registry.
            final int id = BuiltInRegistries.BLOCK.getId(Block.stateById(stateId).getBlock());
            final Cell old = CARPETS.get(pos);
            // A cell that is already growing with the same block keeps its timing; new, fading or
            // changed cells restart at stage 3 from their current growth.
            if (old == null || old.stage() == 0 || old.blockId() != id) CARPETS.put(pos,
                new Cell(3, id, now, old == null ? 0f : old.growth(now)));
        });
    }

    static void ensureWorld() {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level != owner) { CELLS.clear(); CARPETS.clear(); MossRenderer.clearCache(); owner = level; }
    }
    static boolean infected(final BlockPos pos) {
        ensureWorld();
        final Cell cell = CELLS.get(pos);
        return cell != null && cell.stage() > 0;
    }
    private static void fade(final BlockPos pos, final long now) {
        final Cell old = CELLS.get(pos);
        if (old != null && old.stage() > 0) CELLS.put(pos, new Cell(0, old.blockId(), now, old.growth(now)));
    }
    static void tick() {
        ensureWorld();
        if (owner == null) return;
        final long now = owner.getGameTime();
        // Carpets are dropped when their chunk is not loaded, or 10 ticks after they began fading,
        // when the fade is complete.
        CARPETS.entrySet().removeIf(entry -> !owner.hasChunkAt(entry.getKey())
            || entry.getValue().stage() == 0 && now - entry.getValue().changedAt() >= 10L);
        // Fade all moss out once night is over.
        if (!NightRules.isNight(owner)) for (final BlockPos pos : List.copyOf(CELLS.keySet())) fade(pos, now);
        CELLS.entrySet().removeIf(entry -> {
            final Cell cell = entry.getValue();
            if (cell.stage() == 0 && now - cell.changedAt() >= 10L) {
                // The renderer forgets a cell when it is removed, not when it only fades.
                MossRenderer.invalidate(entry.getKey());
                return true;
            }
            return false;
        });
    }
    static void accept(final MossPayload packet) {
        ensureWorld();
        // Packets for other dimensions are ignored.
        if (owner == null || !owner.dimension().location().equals(packet.dimension())) return;
        // A reset clears the packet's chunk before its cells are applied.
        if (packet.reset()) CELLS.keySet().removeIf(
            pos -> new ChunkPos(pos).toLong() == packet.chunk());
        final long now = owner.getGameTime();
        for (final MossPayload.Cell cell : packet.cells()) {
            if (cell.stage() <= 0) { fade(cell.pos(), now); continue; }
            // Stages above 3 are ignored.
            if (cell.stage() > 3) continue;
            final Cell old = CELLS.get(cell.pos());
            CELLS.put(cell.pos(), new Cell(cell.stage(), cell.blockId(), now,
                old != null && old.blockId() == cell.blockId() ? old.growth(now) : 0f));
        }
    }
}
