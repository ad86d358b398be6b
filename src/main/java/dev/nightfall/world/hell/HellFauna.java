/*
 * Controls mob life in the hell dimension: vanilla monster spawns are refused at two points, and a
 * custom spawner places cows, sheep, chickens and pigs near players. On game ticks divisible by
 * 200, after a coin flip, tick calls attempt, which runs only when gate returns OK. For each
 * living non-spectator player, attempt picks one type and a group of one or two, then samples
 * columns within 64 blocks for a grass floor. A spot must be 24 to 64 blocks from the nearest
 * player, be loaded, in-border, dry and empty, and respect the cap of twelve animals within 96
 * blocks.
 */
package dev.nightfall.world.hell;

import dev.nightfall.NightConfig;
import dev.nightfall.i18n.Text;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class HellFauna {
    /**
     * The spawner draws from these types, and nearby counts only these, so other animals in hell
     * don't use up the cap.
     */
    private static final List<EntityType<? extends Animal>> TYPES = List.of(
            EntityType.COW, EntityType.SHEEP, EntityType.CHICKEN, EntityType.PIG);
    /**
     * Spawning near a player or spawn point stops once this many listed animals are within 96
     * blocks of it.
     */
    public static final int LOCAL_CAP = 12;

    /** Vanilla monsters are blocked in hell unless spawned by command or spawn egg. */
    public static boolean blocked(ServerLevel level, EntityType<?> type, MobSpawnType reason) {
        // The registry namespace check leaves monsters from other mods alone; every spawn reason
        // other than the two listed is refused.
        return HellDimension.isHell(level)
                && type.getCategory() == MobCategory.MONSTER
                && BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("minecraft")
                && reason != MobSpawnType.COMMAND && reason != MobSpawnType.SPAWN_EGG;
    }

    /** Rejects blocked spawns at the placement check. */
    @SubscribeEvent
    public static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        if (blocked(event.getLevel().getLevel(), event.getEntityType(), event.getSpawnType())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /** Backstop for spawn paths that skip the placement check. */
    @SubscribeEvent
    public static void finalizeSpawn(FinalizeSpawnEvent event) {
        if (blocked(event.getLevel().getLevel(), event.getEntity().getType(), event.getSpawnType())) {
            event.setSpawnCancelled(true);
        }
    }

    /**
     * Returns OK when hell animal spawning may run, otherwise a reason for the first failing
     * check, in this order: not hell, config off, doMobSpawning off, server animal spawning off.
     * attempt compares the result against the literal OK.
     */
    public static String gate(ServerLevel level) {
        if (!HellDimension.isHell(level)) {
            return Text.key("text.nightfall.hell_fauna.132");
        }
        if (!NightConfig.HELL_ANIMALS.get()) {
            return Text.key("text.nightfall.hell_fauna.133");
        }
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return "doMobSpawning=false";
        }
        if (!level.getServer().isSpawningAnimals()) {
            return Text.key("text.nightfall.hell_fauna.134");
        }
        return "OK";
    }

    public static int nearby(ServerLevel level, Vec3 at) {
        // Counts live animals of the listed types in a 192-block cube centred on the point, made
        // by inflating a zero-size box by 96 on each side.
        return level.getEntitiesOfClass(Animal.class, new AABB(at, at).inflate(96.0),
                a -> a.isAlive() && TYPES.contains(a.getType())).size();
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level && HellDimension.isHell(level)
                && level.getGameTime() % 200L == 0L && level.random.nextBoolean()) {
            attempt(level, level.random);
        }
    }

    /** Returns the number of animals spawned. */
    public static int attempt(ServerLevel level, RandomSource random) {
        if (!gate(level).equals("OK")) {
            return 0;
        }
        int checks = 0;
        int spawned = 0;
        // A snapshot of living non-spectator players is used both as spawn anchors and for the
        // distance and cap checks below.
        List<ServerPlayer> players = level.players().stream()
                .filter(p -> p.isAlive() && !p.isSpectator()).toList();
        for (ServerPlayer player : players) {
            // A player whose area is already full is skipped without using any of the 32 shared
            // checks.
            if (nearby(level, player.position()) >= LOCAL_CAP) {
                continue;
            }
            EntityType<? extends Animal> type = TYPES.get(random.nextInt(TYPES.size()));
            // Group size is 1 or 2; each successful spawn lowers it, and at zero this player's
            // tries end.
            int group = 1 + random.nextInt(2);
            // Each player gets up to 12 tries, but the checks and spawned totals are shared across
            // players and can end the loop early.
            for (int tries = 0; tries < 12 && checks < 32 && spawned < 4 && group > 0; tries++) {
                checks++;
                // nextInt(129) - 64 gives offsets from -64 to 64 inclusive.
                int x = player.getBlockX() + random.nextInt(129) - 64;
                int z = player.getBlockZ() + random.nextInt(129) - 64;
                // Y 64 is used only to test chunk loading and entity ticking for the column.
                BlockPos column = new BlockPos(x, 64, z);
                if (!level.hasChunkAt(column) || !level.isPositionEntityTicking(column)) {
                    continue;
                }
                // Scan down for the highest grass block in the column.
                for (int y = 95; y >= 40; y--) {
                    BlockPos floor = new BlockPos(x, y, z);
                    if (!level.getBlockState(floor).is(Blocks.GRASS_BLOCK)) {
                        continue;
                    }
                    // The spawn point is the bottom centre of the block above the grass; grass at
                    // (10, 70, -3) gives (10.5, 71, -2.5).
                    Vec3 at = Vec3.atBottomCenterOf(floor.above());
                    double nearest = players.stream()
                            .mapToDouble(p -> p.position().distanceToSqr(at)).min().orElse(Double.MAX_VALUE);
                    // Spawn 24 to 64 blocks from the nearest player.
                    if (nearest <= 24.0 * 24.0 || nearest > 64.0 * 64.0
                            || nearby(level, at) >= LOCAL_CAP
                            || players.stream().anyMatch(p ->
                            p.position().distanceToSqr(at) < 96.0 * 96.0
                                    && nearby(level, p.position()) >= LOCAL_CAP)) {
                        // This is a break, not a continue: only the highest grass block in a
                        // column is ever tried, and if it fails the column is dropped.
                        break;
                    }
                    // Chickens take their box from HellAnimalForm.dimensions() in place of the
                    // type's own dimensions.
                    AABB box = (type == EntityType.CHICKEN ? HellAnimalForm.dimensions() : type.getDimensions())
                            .makeBoundingBox(at);
                    boolean loaded = true;
                    // Every block the box touches must be in a loaded chunk before the collision
                    // and entity queries below run on it.
                    for (BlockPos corner : BlockPos.betweenClosed(
                            BlockPos.containing(box.minX, box.minY, box.minZ),
                            BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
                        loaded &= level.hasChunkAt(corner);
                    }
                    // The spawn is refused if the box crosses the world border, the block above
                    // the grass holds fluid, blocks collide, or a live non-spectator entity
                    // overlaps.
                    if (!loaded || !level.getWorldBorder().isWithinBounds(box)
                            || !level.getFluidState(floor.above()).isEmpty()
                            || !level.noCollision(null, box)
                            || !level.getEntities((Entity) null, box,
                            e -> e.isAlive() && !e.isSpectator()).isEmpty()) {
                        break;
                    }
                    // create may return null; the column is then abandoned.
                    Animal animal = type.create(level);
                    if (animal == null) {
                        break;
                    }
                    animal.moveTo(at.x, at.y, at.z, random.nextFloat() * 360.0F, 0.0F);
                    // The spawn reason is NATURAL; blocked does not refuse it because animals
                    // aren't in the MONSTER category.
                    animal.finalizeSpawn(level, level.getCurrentDifficultyAt(floor.above()),
                            MobSpawnType.NATURAL, null);
                    // Only spawns the level accepts are counted; a refused add still ends this
                    // column without lowering the group.
                    if (level.addFreshEntity(animal)) {
                        spawned++;
                        group--;
                    }
                    break;
                }
            }
            // Once the shared check or spawn budget is used up, the remaining players are not
            // visited.
            if (checks >= 32 || spawned >= 4) {
                break;
            }
        }
        return spawned;
    }

    private HellFauna() {}
}
