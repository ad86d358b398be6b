/*
 * Runs the vanilla woodland mansion assembly with per-thread state that lets it swap in snow
 * rooms, door pieces and planned entrances. generate installs a fresh Planning, the generation
 * random and the compact flag, calls the vanilla generator, then restores whatever the thread had
 * before. While it runs, planFloor replaces each floor's room layout with one from SnowRoomPlanner
 * and queues the chosen bases and door directions. selectRoom then hands out the queued bases in
 * order and entrance the queued doors; outside generate all three return the vanilla value
 * unchanged.
 */
package dev.nightfall.world.snow;

import dev.nightfall.world.snow.editor.RoomLibrary;
import dev.nightfall.world.snow.editor.SnowRoomFittings;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class SnowMansion {
    private static final ThreadLocal<Boolean> COMPACT = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<RandomSource> ROOM_RANDOM = new ThreadLocal<>();
    private static final ThreadLocal<Planning> PLANNING = new ThreadLocal<>();

    private static final class Planning {
        final RoomLibrary.Selection selection = RoomLibrary.selection();
        final ArrayDeque<String> rooms = new ArrayDeque<>();
        final ArrayDeque<Direction> doors = new ArrayDeque<>();

        /**
         * Checks that every queued room and door was consumed. planFloor calls it before queueing
         * a new floor and generate calls it after assembly, so a count mismatch between plan and
         * requested pieces throws.
         */
        void drained() {
            if (rooms.isEmpty() && doors.isEmpty()) return;
            throw new IllegalStateException("Snow room plan did not match vanilla assembly");
        }
    }

    public static String selectRoom(String base) {
        var random = ROOM_RANDOM.get();
        if (!compact() || random == null) return base;
        // The two indoor door pieces are redirected to snow fittings before the plan is read, even
        // though they are not planned rooms.
        if (base.equals("indoors_door_1") || base.equals("indoors_door_2")) return SnowRoomFittings.door(base).toString();
        var plan = PLANNING.get();
        if (!RoomLibrary.room(base)) return base;
        // The vanilla base is discarded: the next queued base is taken and a variant is picked
        // from it with the generation random. Rooms must therefore be requested in the order
        // planFloor queued them, and an empty queue throws NoSuchElementException.
        base = plan.rooms.removeFirst();
        return plan.selection.select(base, random);
    }

    public static WoodlandMansionPieces.SimpleGrid planFloor(
            WoodlandMansionPieces.SimpleGrid grid, WoodlandMansionPieces.SimpleGrid ids, int floor
    ) {
        var state = PLANNING.get();
        if (!compact() || state == null) return grid;
        state.drained();
        // Floors 0 and 1 draw from their own selections. Any higher floor gets no candidates, so
        // the planner places no rooms there and sets every room cell to 1.
        var options = floor == 0 ? state.selection.first()
                : floor == 1 ? state.selection.second()
                : List.<String>of();
        var plan = SnowRoomPlanner.plan(grid, ids, options, ROOM_RANDOM.get());
        for (var room : plan.rooms()) {
            state.rooms.add(room.base());
            // Secret rooms are planned with UP and have no door, so only the doors of other rooms
            // are queued for entrance.
            if (room.door() != Direction.UP) state.doors.add(room.door());
        }
        return plan.grid();
    }

    public static Object entrance(List<?> options, int index) {
        var state = PLANNING.get();
        if (!compact() || state == null) return options.get(index);
        // The index is ignored and the next planned door is returned instead, after checking that
        // the vanilla options still include it.
        var door = state.doors.removeFirst();
        if (!options.contains(door)) throw new IllegalStateException("Planned entrance lost corridor connection");
        return door;
    }

    public static boolean compact() { return COMPACT.get(); }

    public static void generate(
            StructureTemplateManager templates, BlockPos position, Rotation rotation,
            List<WoodlandMansionPieces.WoodlandMansionPiece> pieces, RandomSource random
    ) {
        // The previous values are saved so the finally block can restore them, which keeps nested
        // calls on the same thread correct.
        var previous = COMPACT.get();
        var oldRandom = ROOM_RANDOM.get();
        var oldPlan = PLANNING.get();
        COMPACT.set(true);
        ROOM_RANDOM.set(random);
        PLANNING.set(new Planning());
        try {
            WoodlandMansionPieces.generateMansion(templates, position, rotation, pieces, random);
            PLANNING.get().drained();
            // A missing door template makes orElseThrow fail. Pieces are matched against these
            // exact instances by identity, and List.sort is stable, so all other pieces keep their
            // order.
            var first = templates.get(SnowRoomFittings.door("indoors_door_1")).orElseThrow();
            var second = templates.get(SnowRoomFittings.door("indoors_door_2")).orElseThrow();
            // door pieces are moved to the end of the piece list
            pieces.sort(Comparator.comparingInt(piece ->
                    piece.template() == first || piece.template() == second ? 1 : 0));
        } finally {
            // A thread-local with no earlier value is removed rather than set to null or false, so
            // no state lingers on the thread afterwards.
            if (oldPlan == null) PLANNING.remove(); else PLANNING.set(oldPlan);
            if (previous) COMPACT.set(true); else COMPACT.remove();
            if (oldRandom == null) ROOM_RANDOM.remove(); else ROOM_RANDOM.set(oldRandom);
        }
    }
}
