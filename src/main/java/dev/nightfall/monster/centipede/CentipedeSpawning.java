/*
 * Decides whether and where a centipede spawns near players at night. attempt applies the gates
 * first: story policy, config, night, difficulty, the mob spawning rule, the population slot, and
 * a 1-in-3 roll outside the mine. It then samples random columns around eligible players and hands
 * each to tryColumn with one shared Scan budget. tryColumn walks a column looking for an open top
 * face, then checks player distance, darkness and rejection before creating and attaching the
 * entity. The outcome and scan counters of the latest attempt are kept per level for lastAttempt.
 */
package dev.nightfall.monster.centipede;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.mine.MineDimension;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

public final class CentipedeSpawning {
    public static final int MIN_DISTANCE = 32;
    public static final int MAX_DISTANCE = 64;

    private CentipedeSpawning() {
    }

    /**
     * Compares squared values, so no square root is taken; the inclusive range is 1024 to 4096. A
     * spot 40 blocks away (1600) is allowed, and one 30 blocks away (900) is not.
     */
    public static boolean distanceAllowed(double squared) {
        return squared >= MIN_DISTANCE * MIN_DISTANCE && squared <= MAX_DISTANCE * MAX_DISTANCE;
    }

    /**
     * Returns the text key of the first failed check, or the literal "OK"; tryColumn compares
     * against "OK". In this check the head must sit below y 20: a face centre at 20.2 gives 19.85,
     * which passes.
     */
    public static String rejection(ServerLevel level, SurfaceCrawler.Face face) {
        if (MineDimension.isMine(level)) return Text.key("mine.nightfall.encounter_controlled");
        if (!StoryPolicy.centipede(level)) return Text.key("story.nightfall.mine_only");
        if (!NightConfig.CENTIPEDE_ACTIVE.get() || !NightRules.isNight(level)) return Text.key("text.nightfall.centipede_spawning.411");
        if (face.center().y - CentipedeSize.HALF_HEAD >= 20) return Text.key("text.nightfall.centipede_spawning.412");
        // Occupancy is measured against overworld game time, as in attempt.
        if (CentipedePopulation.get(level).occupied(level.getServer().overworld().getGameTime())) return Text.key("text.nightfall.centipede_spawning.413");
        return "OK";
    }

    /**
     * Weak keys let entries for unloaded levels be dropped without explicit cleanup.
     */
    private static final Map<ServerLevel, String> LAST = new WeakHashMap<>();

    private static final Map<ServerLevel, String> LAST_SCAN = new WeakHashMap<>();

    public static String lastAttempt(ServerLevel level) { return LAST.getOrDefault(level, Text.key("text.nightfall.centipede_spawning.414")) + Text.key("text.nightfall.centipede_spawning.415") + LAST_SCAN.getOrDefault(level, Text.key("text.nightfall.centipede_spawning.416")); }

    public static final class Scan {
        /**
         * One shared budget of block checks for all columns in a single attempt.
         */
        public int remaining = 2048;
        public int columns, blocks, surfaces, distanceRejected, lightRejected, collisionRejected, unloaded;
        public String summary() { return Text.key("text.nightfall.centipede_spawning.417") + columns + Text.key("text.nightfall.centipede_spawning.418") + blocks
                + Text.key("text.nightfall.centipede_spawning.419") + surfaces + Text.key("text.nightfall.centipede_spawning.420") + distanceRejected
                + Text.key("text.nightfall.centipede_spawning.421") + lightRejected + Text.key("text.nightfall.centipede_spawning.422") + collisionRejected
                + Text.key("text.nightfall.centipede_spawning.423") + unloaded; }
    }

    public static boolean tryColumn(ServerLevel level, ServerPlayer player, int x, int z,
                                    RandomSource random, Scan scan) {
        scan.columns++;
        // The scanned height runs from max(min build, playerY - 64) to min(18, max build - 2,
        // playerY + 64). With min build -64, a player at y 100 gives low 36 and high 18, so any
        // player above y 82 finds no column.
        int low = Math.max(level.getMinBuildHeight(), player.getBlockY() - MAX_DISTANCE);
        int high = Math.min(Math.min(18, level.getMaxBuildHeight() - 2),
                player.getBlockY() + MAX_DISTANCE);
        if (low > high) return false;
        BlockPos probe = new BlockPos(x, low, z);
        // Loading and entity ticking are tested only at the column's lowest scanned block.
        if (!level.hasChunkAt(probe) || !level.isPositionEntityTicking(probe)) { scan.unloaded++; return false; }

        int height = high - low + 1;
        // Starts at a random height and wraps, so each y is visited once. For a height of 10 and a
        // start of 7, the order is 7, 8, 9, 0, …, 6.
        int start = random.nextInt(height);
        for (int n = 0; n < height && scan.remaining > 0; n++) {
            scan.remaining--; scan.blocks++;
            BlockPos pos = new BlockPos(x, low + ((start + n) % height), z);
            // Needs a full collision block with an empty collision shape directly above it.
            if (!level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)
                    || !level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) continue;
            SurfaceCrawler.Face face = SurfaceCrawler.resolve(level, new SurfaceCrawler.Face(pos, Direction.UP));
            if (face == null) continue;
            scan.surfaces++;
            Vec3 center = face.center();
            Vec3 spawnPosition = center.subtract(0, CentipedeSize.HALF_HEAD, 0);
            // The distance is to the nearest eligible player, not just the column's player. With
            // no eligible players it is infinity, which fails the range.
            double distance = level.players().stream().filter(NightRules::eligible)
                    .mapToDouble(p -> p.position().distanceToSqr(spawnPosition)).min()
                    .orElse(Double.POSITIVE_INFINITY);
            if (!distanceAllowed(distance)) { scan.distanceRejected++; continue; }
            if (!Monster.isDarkEnoughToSpawn(level, BlockPos.containing(center), random)) {
                scan.lightRejected++;
                continue;
            }
            // Unlike the earlier checks, a rejection here abandons the whole column instead of
            // trying the next height.
            if (!rejection(level, face).equals("OK")) return false;
            CentipedeEntity entity = Nightfall.CENTIPEDE.get().create(level);
            entity.attach(face);
            // A failed addFreshEntity is counted as a collision rejection too, and scanning
            // continues at the next height.
            if (!level.noCollision(entity, entity.getBoundingBox()) || !level.addFreshEntity(entity)) {
                scan.collisionRejected++;
                continue;
            }
            CentipedeDebug.report(entity, Text.key("text.nightfall.centipede_spawning.424"));
            return true;
        }
        return false;
    }

    public static void attempt(ServerLevel level) {
        // Every stored message is labelled with this level's game time.
        String prefix = Text.key("text.nightfall.centipede_spawning.425") + level.getGameTime() + " ";
        if (!StoryPolicy.centipede(level) || !NightConfig.CENTIPEDE_SPAWNING.get()
                || !NightConfig.CENTIPEDE_ACTIVE.get() || !NightRules.isNight(level)
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            LAST.put(level, prefix + Text.key("text.nightfall.centipede_spawning.426")); return;
        }
        if (CentipedePopulation.get(level).occupied(level.getServer().overworld().getGameTime())) {
            LAST.put(level, prefix + Text.key("text.nightfall.centipede_spawning.427")); return;
        }
        // Outside the mine only one attempt in three scans (nextInt(3) == 0); mine levels always
        // scan.
        if (!MineDimension.isMine(level) && level.random.nextInt(3) != 0) {
            LAST.put(level, prefix + Text.key("text.nightfall.centipede_spawning.428")); return;
        }

        Scan scan = new Scan();
        ArrayList<ServerPlayer> players = new ArrayList<>(level.players().stream()
                .filter(NightRules::eligible).toList());
        if (players.isEmpty()) { LAST.put(level, prefix + Text.key("text.nightfall.centipede_spawning.429")); return; }
        // A random starting player with round-robin order spreads columns across players. The
        // loops stop at 16 rounds, 64 columns or 2048 blocks, whichever comes first. One player
        // gets at most 16 columns, and four players can reach 64.
        int first = level.random.nextInt(players.size());
        for (int round = 0; round < 16 && scan.columns < 64 && scan.remaining > 0; round++) {
            for (int i = 0; i < players.size() && scan.columns < 64 && scan.remaining > 0; i++) {
                ServerPlayer player = players.get((first + i) % players.size());
                // Each axis offset is nextInt(129) - 64, uniform in -64 to 64.
                int x = player.getBlockX() + level.random.nextInt(MAX_DISTANCE * 2 + 1) - MAX_DISTANCE;
                int z = player.getBlockZ() + level.random.nextInt(MAX_DISTANCE * 2 + 1) - MAX_DISTANCE;
                if (tryColumn(level, player, x, z, level.random, scan)) {
                    LAST.put(level, prefix + Text.key("text.nightfall.centipede_spawning.430"));
                    LAST_SCAN.put(level, prefix + scan.summary());
                    return;
                }
            }
        }
        // Early returns above leave the previous scan summary in place; it is replaced only when a
        // scan actually ran.
        LAST.put(level, prefix + Text.key("text.nightfall.centipede_spawning.431"));
        LAST_SCAN.put(level, prefix + scan.summary());
    }
}
