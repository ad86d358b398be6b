/*
 * Decides whether it is night and whether a darkness entity may appear at a spot. isNight treats
 * the mine as permanent night. Elsewhere it needs a sky-lit dimension with moving time and day
 * time, modulo 24000, in [13000, 23000). rejectionAt walks an ordered chain of checks and returns
 * the first failure as a Text.key string, or the literal "OK" when all pass, which callers compare
 * against. Natural spawns add config, game-rule, player-distance and darkness-of-light checks that
 * command spawns skip.
 */
package dev.nightfall.world;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.mine.MineDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NightRules {
    private NightRules() {}

    public static boolean isNight(Level level) {
        if (MineDimension.isMine(level)) return true;
        // floorMod keeps the value in 0..23999 even for negative time; 37000 maps to 13000, which
        // counts as night.
        long time = Math.floorMod(level.getDayTime(), 24_000L);
        return level.dimensionType().hasSkyLight() && !level.dimensionType().hasFixedTime() && time >= 13_000L && time < 23_000L;
    }

    public static boolean eligible(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isCreative();
    }

    public static int count(ServerLevel level) {
        int count = 0;
        for (Entity entity : level.getAllEntities()) {
            // Scans every entity in the level on each call and counts only living darkness
            // entities.
            if (entity.getType() == Nightfall.DARKNESS.get() && entity.isAlive()) count++;
        }
        return count;
    }

    public static String rejection(ServerLevel level, BlockPos pos, int count, boolean natural) {
        return rejection(level, pos, count, natural, level.random);
    }

    public static String rejection(ServerLevel level, BlockPos pos, int count, boolean natural, RandomSource random) {
        return rejectionAt(level, Vec3.atBottomCenterOf(pos), count, natural, random, null);
    }

    public static String priorityRejection(ServerPlayer player, int count, RandomSource random) {
        // Priority spawns first require the target player to be eligible.
        if (!eligible(player)) return Text.key("text.nightfall.night_rules.085");
        return rejectionAt(player.serverLevel(), player.position(), count, true, random, player);
    }

    private static String rejectionAt(ServerLevel level, Vec3 location, int count, boolean natural, RandomSource random, ServerPlayer ignoredPlayer) {
        // Block checks use the block containing the location, while the bounding box uses the
        // exact location.
        BlockPos pos = BlockPos.containing(location);
        if (!StoryPolicy.darkness(level))
            return Text.key("story.nightfall.darkness_disabled");
        if (!NightConfig.DARKNESS_ACTIVE.get())
            return Text.key("text.nightfall.night_rules.086");
        if (!isNight(level)) return Text.key("text.nightfall.night_rules.087");
        if (level.getDifficulty() == Difficulty.PEACEFUL) return Text.key("text.nightfall.night_rules.088");
        if (natural && !NightConfig.ENABLED.get()) return Text.key("text.nightfall.night_rules.089");
        if (natural && !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return "doMobSpawning=false";
        if (count >= NightConfig.CAP.get())
            return Text.key("text.nightfall.night_rules.090");
        // The feet must be above the minimum build height and the head below the maximum.
        if (pos.getY() <= level.getMinBuildHeight() || pos.getY() + 1 >= level.getMaxBuildHeight()) return Text.key("text.nightfall.night_rules.091");
        // The spot must be loaded and entity-ticking.
        if (!level.hasChunkAt(pos) || !level.isPositionEntityTicking(pos)) return Text.key("text.nightfall.night_rules.092");
        if (!level.getWorldBorder().isWithinBounds(pos)) return Text.key("text.nightfall.night_rules.093");
        // A natural spawn needs some eligible player within RADIUS, compared squared; RADIUS 24
        // allows distance squared up to 576.
        if (natural && level.players().stream().filter(NightRules::eligible).noneMatch(p -> p.distanceToSqr(Vec3.atBottomCenterOf(pos)) <= (double)NightConfig.RADIUS.get() * NightConfig.RADIUS.get())) return Text.key("text.nightfall.night_rules.094");
        // The light check draws from random, so the same spot can pass on one call and fail on
        // another.
        if (natural && !Monster.isDarkEnoughToSpawn(level, pos, random)) return Text.key("text.nightfall.night_rules.095");
        if (!level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), Nightfall.DARKNESS.get())) return Text.key("text.nightfall.night_rules.096");
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) return Text.key("text.nightfall.night_rules.097");
        AABB box = Nightfall.DARKNESS.get().getDimensions().makeBoundingBox(location);
        // The box can cross chunk borders, so all four bottom corners must be in loaded chunks.
        for (BlockPos corner : new BlockPos[]{
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.minY, box.maxZ),
                BlockPos.containing(box.minX, box.minY, box.maxZ),
                BlockPos.containing(box.maxX, box.minY, box.minZ)
        }) {
            if (!level.hasChunkAt(corner))
                return Text.key("text.nightfall.night_rules.098");
        }
        if (!level.getWorldBorder().isWithinBounds(box)) return Text.key("text.nightfall.night_rules.099");
        // The box must hit no blocks and no non-spectator, non-removed entity. ignoredPlayer is
        // excluded so a priority spawn is not blocked by the player it targets.
        return level.noCollision(ignoredPlayer, box) && level.getEntities(ignoredPlayer, box, e -> !e.isSpectator() && !e.isRemoved()).isEmpty()
                ? "OK"
                : Text.key("text.nightfall.night_rules.100");
    }
}
