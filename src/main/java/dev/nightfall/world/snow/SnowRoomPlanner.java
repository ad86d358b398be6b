/*
 * Lays out rooms on one mansion floor grid. plan copies the floor into a new grid and strips ids
 * down to a single bit. It then visits cells of value 2 in shuffled order, trying shuffled
 * candidate names until one footprint covers the cell, lies only on unused cells of value 2 and,
 * unless secret, has a door cell beside a cell of value 1. Placed rooms are stamped into ids with
 * a size flag and a running id, and leftover cells of value 2 become 1 in the returned grid; all
 * randomness comes from the given RandomSource.
 */
package dev.nightfall.world.snow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces;

public final class SnowRoomPlanner {
    /**
     * base is the candidate name, x and z the origin cell, and door the facing of its door, which
     * is UP for secret rooms.
     */
    public record Planned(String base, int x, int z, Direction door) {
    }

    public record Plan(WoodlandMansionPieces.SimpleGrid grid, List<Planned> rooms) {
    }

    private record Cell(int x, int z) {
    }

    private record Fit(int x, int z, int width, int depth, Cell origin, Direction door) {
    }

    public static Plan plan(WoodlandMansionPieces.SimpleGrid base, WoodlandMansionPieces.SimpleGrid ids,
            List<String> candidates, RandomSource random) {
        if (base.width > 32 || base.height > 32) throw new IllegalStateException("Unexpected mansion grid dimensions");
        var grid = new WoodlandMansionPieces.SimpleGrid(base.width, base.height, 5);
        var cells = new ArrayList<Cell>();
        for (int x = 0; x < base.width; x++) for (int z = 0; z < base.height; z++) {
            // Each ids cell keeps only bit 0x800000; all other bits are cleared before rooms are
            // stamped.
            grid.set(x, z, base.get(x, z)); ids.set(x, z, ids.get(x, z) & 0x800000);
            if (base.get(x, z) == 2) cells.add(new Cell(x, z));
        }
        shuffle(cells, random);
        var planned = new ArrayList<Planned>();
        var used = new boolean[base.width][base.height];
        for (var cell : cells) {
            if (used[cell.x][cell.z]) continue;
            var options = new ArrayList<>(candidates);
            shuffle(options, random);
            for (var option : options) {
                var fits = new ArrayList<Fit>();
                // The prefix picks the footprint as width and depth: a 1x2 may lie along x or z,
                // and any name not starting with 1x1 or 1x2 is treated as 2x2.
                var shapes = option.startsWith("1x1") ? new int[][] {{1, 1}}
                        : option.startsWith("1x2") ? new int[][] {{2, 1}, {1, 2}}
                        : new int[][] {{2, 2}};
                // The offsets slide the footprint through every placement that still covers the
                // current cell; for a 2x2 at cell (4,4) the corners tried are (4,4), (4,3), (3,4)
                // and (3,3).
                for (var shape : shapes) for (int dx = 0; dx < shape[0]; dx++)
                    for (int dz = 0; dz < shape[1]; dz++) {
                        int x = cell.x - dx, z = cell.z - dz;
                        if (!fits(base, used, x, z, shape[0], shape[1])) continue;
                        // Secret rooms need no neighbour of value 1; their origin is the
                        // footprint's minimum corner and their door is UP.
                        if (secret(option)) { fits.add(new Fit(x, z, shape[0], shape[1], new Cell(x, z), Direction.UP));
                            continue;
                        }
                        for (int ox = x; ox < x + shape[0]; ox++) for (int oz = z; oz < z + shape[1]; oz++)
                            for (var direction : Direction.Plane.HORIZONTAL) {
                                // Each footprint cell whose horizontal neighbour reads 1 gives a
                                // candidate door; a neighbour off the grid reads the grid's
                                // outside value.
                                if (base.get(ox + direction.getStepX(), oz + direction.getStepZ()) != 1) continue;
                                if (option.startsWith("1x2")) {
                                    // toward points from this cell to the other half: for width 2
                                    // at x=3, the cell at x=3 gets EAST and the cell at x=4 gets
                                    // WEST. Names like 1x2_b3 need the door on the far end, facing
                                    // opposite to toward; other 1x2 names reject both directions
                                    // on that axis, leaving only the long sides.
                                    var toward = shape[0] == 2 ? ox == x ? Direction.EAST : Direction.WEST
                                            : oz == z ? Direction.SOUTH : Direction.NORTH;
                                    boolean front = option.matches("1x2_[bd][0-9]+");
                                    if (front ? direction != toward.getOpposite() : direction.getAxis() == toward.getAxis()) continue;
                                }
                                fits.add(new Fit(x, z, shape[0], shape[1], new Cell(ox, oz), direction));
                            }
                    }
                if (fits.isEmpty()) continue;
                // One fit is chosen uniformly from all collected placements and door sides.
                var fit = fits.get(random.nextInt(fits.size()));
                int flag = option.startsWith("1x1") ? 0x10000
                        : option.startsWith("1x2") ? 0x20000 : 0x40000;
                // Ids start at 10 and rise with each placed room, so the third room gets 12. Each
                // footprint cell gets the size flag and is marked used, so later cells inside it
                // are skipped.
                int id = 10 + planned.size();
                for (int x = fit.x; x < fit.x + fit.width; x++)
                    for (int z = fit.z; z < fit.z + fit.depth; z++) { used[x][z] = true; ids.set(x, z, flag | id); }
                // the origin cell additionally marks the room start and, unless secret, its door
                ids.set(fit.origin.x, fit.origin.z,
                        flag | id | 0x100000 | (fit.door == Direction.UP ? 0 : 0x200000));
                planned.add(new Planned(option, fit.origin.x, fit.origin.z, fit.door));
                // The first option that fits wins; if none fits, the cell stays unused and is set
                // to 1 below.
                break;
            }
        }
        for (var cell : cells) if (!used[cell.x][cell.z]) grid.set(cell.x, cell.z, 1);
        // Sorted by z and then x, which is the order in which SnowMansion queues the bases and
        // doors for consumption.
        planned.sort(Comparator.comparingInt(Planned::z).thenComparingInt(Planned::x));
        return new Plan(grid, List.copyOf(planned));
    }

    private static boolean secret(String base) {
        return base.startsWith("1x1_as") || base.startsWith("1x2_s") || base.startsWith("2x2_s");
    }

    private static boolean fits(WoodlandMansionPieces.SimpleGrid grid, boolean[][] used,
                                int x, int z, int w, int h) {
        // Rejects footprints that leave the grid, touch a used cell, or cover any cell whose base
        // value is not 2.
        if (x < 0 || z < 0 || x + w > grid.width || z + h > grid.height) return false;
        for (int a = x; a < x + w; a++) for (int b = z; b < z + h; b++)
            if (used[a][b] || grid.get(a, b) != 2) return false;
        return true;
    }

    private static <T> void shuffle(List<T> list, RandomSource random) {
        // A Fisher–Yates shuffle driven by the given RandomSource, so the order follows the
        // generation random; lists of size 0 or 1 draw nothing.
        for (int i = list.size() - 1; i > 0; i--) Collections.swap(list, i, random.nextInt(i + 1));
    }
}
