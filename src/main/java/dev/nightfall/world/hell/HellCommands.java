/*
 * Builds the operator-only /hell command tree, whose branches inspect or change Hell subsystems
 * (retaliation, sample drops, the music kill count, fauna, head infection, animal voices) and move
 * players into and out of the Hell dimension. Entry goes through findEntry, which searches square
 * rings outward from a requested column for a solid floor with a fluid-free, collision-free player
 * box, scanning from y 96 down to 40. enterAt then saves the player's outside position under the
 * RETURN persistent-data key before teleporting. leave reads that key back, falls back to the
 * overworld spawn, probes upward for a clear spot and deletes the key only once the player has
 * arrived.
 */
package dev.nightfall.world.hell;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryTravel;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Narrow operator helpers for the prototype. */
public final class HellCommands {
    /**
     * Persistent-data key for the saved return point; HellDoorExit reads and removes the same
     * string, so a point written by enterAt is used up by whichever of leave or the sky door runs
     * first.
     */
    private static final String RETURN = "NightfallHellReturn";

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // Every branch below inherits this check, so only sources with gamemaster permission level
        // can see or run any of them.
        return Commands.literal("hell").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("retaliation")
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.translatable("text.nightfall.hell_commands.101"), false);
                    return 1;
                })
                .then(Commands.literal("trigger").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Looks only at cows and sheep inside the player's box grown by 16 blocks on
                    // each side and picks the one with the smallest squared distance; an empty
                    // search gives null.
                    Animal victim = player.level().getEntitiesOfClass(Animal.class, player.getBoundingBox().inflate(16.0),
                            animal -> animal instanceof Cow || animal instanceof Sheep).stream()
                            .min(Comparator.comparingDouble(animal -> animal.distanceToSqr(player))).orElse(null);
                    // The failure reply covers both cases: no cow or sheep nearby, or
                    // HellRetaliation.start returning false for the chosen victim.
                    if (victim != null && HellRetaliation.start(victim, player)) {
                        return 1;
                    }
                    context.getSource().sendFailure(Component.translatable("text.nightfall.hell_commands.102"));
                    return 0;
                })))
            .then(Commands.literal("exit").executes(context ->
                    HellDoorExit.exit(context.getSource().getPlayerOrException(), true) ? 1 : 0))
            .then(Commands.literal("drops")
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.translatable("text.nightfall.hell_commands.103"), false);
                    return 1;
                })
                .then(Commands.literal("sample").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Each run hands over one random flower from HellFlowers and one stack of
                    // black seeds.
                    ItemHandlerHelper.giveItemToPlayer(player, HellFlowers.randomFlower(player.getRandom()));
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(Nightfall.BLACK_SEEDS.get()));
                    return 1;
                })))
            .then(Commands.literal("music")
                .executes(context -> musicStatus(context.getSource()))
                .then(Commands.literal("reset").executes(context -> {
                    // Reusing musicStatus after the reset makes the reply show the value that was
                    // just stored.
                    HellMusicState.setKills(context.getSource().getPlayerOrException(), 0);
                    return musicStatus(context.getSource());
                }))
                .then(Commands.literal("kills")
                    .then(Commands.argument("count", IntegerArgumentType.integer(0, 3))
                        .executes(context -> {
                            // The argument range 0 to 3 matches the "/3" that musicStatus prints,
                            // where 3 or more selects its other message key.
                            HellMusicState.setKills(context.getSource().getPlayerOrException(),
                                    IntegerArgumentType.getInteger(context, "count"));
                            return musicStatus(context.getSource());
                        }))))
            .then(Commands.literal("fauna")
                .executes(context -> faunaStatus(context.getSource()))
                .then(Commands.literal("infection")
                    .then(Commands.argument("stage", IntegerArgumentType.integer(0, 3))
                        .executes(context -> {
                            var source = context.getSource();
                            var position = source.getPosition();
                            // The search is centred on the command source's position rather than
                            // on a player, and only animals whose level is Hell qualify; the
                            // nearest one by squared distance is chosen.
                            var target = source.getLevel().getEntitiesOfClass(Animal.class,
                                            new AABB(position, position).inflate(16.0),
                                            animal -> HellDimension.isHell(animal.level())).stream()
                                    .min(Comparator.comparingDouble(animal -> animal.distanceToSqr(position))).orElse(null);
                            if (target == null) {
                                source.sendFailure(Component.translatable("text.nightfall.hell_commands.104"));
                                return 0;
                            }
                            // The reply reads the stage back through HellHeadInfection.stage
                            // instead of echoing the argument, so it shows what was actually
                            // stored.
                            HellHeadInfection.set(target, IntegerArgumentType.getInteger(context, "stage"));
                            source.sendSuccess(() -> Text.component(Text.key("text.nightfall.hell_commands.105")
                                    + HellHeadInfection.stage(target) + Text.key("text.nightfall.hell_commands.106")), false);
                            return 1;
                        })))
                .then(Commands.literal("form").executes(context -> {
                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.hell_commands.107")
                            + HellDimension.isHell(context.getSource().getLevel()) + Text.key("text.nightfall.hell_commands.108")), false);
                    return 1;
                }))
                .then(Commands.literal("voice")
                    .then(Commands.argument("animal", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(List.of("cow", "sheep", "chicken", "pig"), builder))
                        .executes(context -> {
                            String animal = StringArgumentType.getString(context, "animal");
                            // Builds the vanilla ambient sound id from the typed word, e.g. "cow"
                            // gives minecraft:entity.cow.ambient; tryParse returns null when the
                            // word holds characters an id cannot contain.
                            var cue = ResourceLocation.tryParse("minecraft:entity." + animal + ".ambient");
                            // Words outside the suggestion list still play if they pass both
                            // checks; the sound is played with no excluded player, so every client
                            // in range hears it.
                            if (cue != null && HellAnimalSounds.replacement(cue) != null) {
                                var source = context.getSource();
                                var position = source.getPosition();
                                source.getLevel().playSound(null, position.x, position.y, position.z,
                                        BuiltInRegistries.SOUND_EVENT.get(cue), SoundSource.NEUTRAL, 1.0F, 1.0F);
                                return 1;
                            }
                            context.getSource().sendFailure(Component.translatable("text.nightfall.hell_commands.109"));
                            return 0;
                        })))
                .then(Commands.literal("try").executes(context -> {
                    // The count from HellFauna.attempt is both printed and returned as the command
                    // result, so a result of 0 means nothing was placed.
                    int placed = HellFauna.attempt(context.getSource().getLevel(), context.getSource().getLevel().random);
                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.hell_commands.110")
                            + placed + "；" + HellFauna.gate(context.getSource().getLevel())), false);
                    return placed;
                }))
                .then(Commands.literal("enabled")
                    .then(Commands.argument("value", BoolArgumentType.bool()).executes(context -> {
                        // Saving right after setting keeps the new value past a restart instead of
                        // only changing it in memory.
                        NightConfig.HELL_ANIMALS.set(BoolArgumentType.getBool(context, "value"));
                        NightConfig.HELL_ANIMALS.save();
                        return faunaStatus(context.getSource());
                    }))))
            .then(Commands.literal("enter")
                .executes(context -> enter(context.getSource(), context.getSource().getPosition()))
                .then(Commands.argument("x", IntegerArgumentType.integer(-29999800, 29999800))
                    .then(Commands.argument("z", IntegerArgumentType.integer(-29999800, 29999800))
                        .executes(context -> enter(context.getSource(), new Vec3(
                                IntegerArgumentType.getInteger(context, "x"), 64,
                                IntegerArgumentType.getInteger(context, "z")))))))
            .then(Commands.literal("leave").executes(context -> leave(context.getSource())))
            .then(Commands.literal("status").executes(context -> {
                CommandSourceStack source = context.getSource();
                // Reports whether the server has a Hell level at all, plus the dimension the
                // command source is currently in.
                ServerLevel level = source.getServer().getLevel(HellDimension.KEY);
                source.sendSuccess(() -> Text.component(Text.key("text.nightfall.hell_commands.111")
                        + (level == null ? Text.key("text.nightfall.hell_commands.112") : Text.key("text.nightfall.hell_commands.113"))
                        + Text.key("text.nightfall.hell_commands.114") + source.getLevel().dimension().location()), false);
                return 1;
            }));
    }

    /** Finds the prototype's approved standing place near an internal request. */
    public static @Nullable Vec3 findEntry(ServerLevel hell, Vec3 requested) {
        // This variant loads or generates each chunk it examines, so every column in range gets
        // checked.
        return findEntry(hell, requested, true);
    }

    /**
     * Finds an approved standing place using only chunks that are already loaded.
     */
    public static @Nullable Vec3 findLoadedEntry(ServerLevel hell, Vec3 requested) {
        // Columns whose chunk is not already loaded are skipped, so this can return null where
        // findEntry would succeed; it suits callers that must not force chunk loads.
        return findEntry(hell, requested, false);
    }

    private static @Nullable Vec3 findEntry(ServerLevel hell, Vec3 requested, boolean load) {
        // Only x and z of the request are used, clamped and floored, e.g. -3.2 becomes column -4;
        // the requested y, such as the 64 the enter command passes, has no effect on the height
        // chosen.
        int centerX = (int) Math.floor(Math.clamp(requested.x, -29999800.0, 29999800.0));
        int centerZ = (int) Math.floor(Math.clamp(requested.z, -29999800.0, 29999800.0));
        // Rings are Chebyshev radii 0 to 8, so at most 17 × 17 = 289 columns are tried, nearest
        // rings first.
        for (int ring = 0; ring <= 8; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only the border cells of the current ring, since the inner cells were
                    // covered by earlier rings; ring 1 yields 8 columns.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    BlockPos base = new BlockPos(centerX + dx, 64, centerZ + dz);
                    // The border test here uses the column at y 64 to drop whole columns outside
                    // the world border before any chunk is touched.
                    if (!hell.getWorldBorder().isWithinBounds(base)) {
                        continue;
                    }
                    if (load) {
                        hell.getChunk(base.getX() >> 4, base.getZ() >> 4);
                    } else if (hell.getChunkSource().getChunkNow(base.getX() >> 4, base.getZ() >> 4) == null) {
                        continue;
                    }
                    // Scanning top-down means the first match is the highest valid standing place
                    // between y 96 and 40 in this column.
                    for (int y = 96; y >= 40; y--) {
                        BlockPos feet = new BlockPos(base.getX(), y, base.getZ());
                        Vec3 position = Vec3.atBottomCenterOf(feet);
                        // Accepts a spot with a full-block floor, no fluid at feet or head, and a
                        // player-sized box inside the border and free of collisions; feet at (10,
                        // 70, -3) give position (10.5, 70, -2.5).
                        if (hell.getBlockState(feet.below()).isCollisionShapeFullBlock(hell, feet.below())
                                && hell.getFluidState(feet).isEmpty() && hell.getFluidState(feet.above()).isEmpty()
                                && hell.getWorldBorder().isWithinBounds(
                                        EntityType.PLAYER.getDimensions().makeBoundingBox(position))
                                && hell.noCollision(null,
                                        EntityType.PLAYER.getDimensions().makeBoundingBox(position))) {
                            return position;
                        }
                    }
                }
            }
        }
        // Reached only when none of the up to 289 columns had a valid spot.
        return null;
    }

    private static int enter(CommandSourceStack source, Vec3 request) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel hell = source.getServer().getLevel(HellDimension.KEY);
        if (hell == null) {
            source.sendFailure(Component.translatable("text.nightfall.hell_commands.115"));
            return 0;
        }
        // Uses the chunk-loading search, so a command request far from any player can still find a
        // spot.
        Vec3 place = findEntry(hell, request);
        if (place == null) {
            source.sendFailure(Component.translatable("text.nightfall.hell_commands.116"));
            return 0;
        }
        enterAt(player, hell, place);
        source.sendSuccess(() -> Text.component(Text.key("text.nightfall.hell_commands.117")
                + BlockPos.containing(place).toShortString() + Text.key("text.nightfall.hell_commands.118")), false);
        return 1;
    }

    /** Records the return point when coming from outside Hell, then enters the supplied exact Hell position. */
    public static void enterAt(ServerPlayer player, ServerLevel hell, Vec3 place) {
        // rememberOrigin runs on every entry, but the RETURN tag is written only when coming from
        // outside Hell, so moving within Hell keeps the first outside point.
        StoryTravel.rememberOrigin(player);
        if (!HellDimension.isHell(player.level())) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", player.level().dimension().location().toString());
            tag.putDouble("X", player.getX());
            tag.putDouble("Y", player.getY());
            tag.putDouble("Z", player.getZ());
            tag.putFloat("Yaw", player.getYRot());
            tag.putFloat("Pitch", player.getXRot());
            player.getPersistentData().put(RETURN, tag);
        }
        // Dismounting first makes the teleport move the player alone, without a vehicle.
        player.stopRiding();
        player.teleportTo(hell, place.x, place.y, place.z, player.getYRot(), player.getXRot());
        // Clearing fall distance keeps a fall that was in progress before the teleport from
        // hurting on landing.
        player.fallDistance = 0;
    }

    private static int leave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!HellDimension.isHell(player.level())) {
            source.sendFailure(Component.translatable("text.nightfall.hell_commands.119"));
            return 0;
        }
        // If nothing was saved, the tag is empty and has no dimension, so id is null. In that case
        // the player goes to the overworld spawn.
        CompoundTag tag = player.getPersistentData().getCompound(RETURN);
        // An id that cannot be parsed is treated like a missing one, sending the player to the
        // overworld spawn.
        ResourceLocation id = tag.contains("Dimension") ? ResourceLocation.tryParse(tag.getString("Dimension")) : null;
        ServerLevel destination = id == null ? source.getServer().overworld()
                : source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // Refuses when the saved dimension is not loaded on this server, or when the saved point
        // is itself in Hell.
        if (destination == null || HellDimension.isHell(destination)) {
            source.sendFailure(Component.translatable("text.nightfall.hell_commands.120"));
            return 0;
        }
        // With no saved point, the target is the bottom centre of the overworld's shared spawn
        // block.
        Vec3 requested = id == null ? Vec3.atBottomCenterOf(destination.getSharedSpawnPos())
                : new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        // Tries the target and then each block above it up to 8 higher, nine candidates in all,
        // taking the first clear one.
        for (int lift = 0; lift <= 8; lift++) {
            Vec3 check = requested.add(0, lift, 0);
            BlockPos feet = BlockPos.containing(check);
            AABB box = player.getDimensions(player.getPose()).makeBoundingBox(check);
            // Build-height and border checks run before the chunk is loaded, so out-of-range
            // candidates never cause a load; the box uses the player's current pose.
            if (check.y < destination.getMinBuildHeight() || check.y + 2 >= destination.getMaxBuildHeight()
                    || !destination.getWorldBorder().isWithinBounds(box)) {
                continue;
            }
            destination.getChunk(feet.getX() >> 4, feet.getZ() >> 4);
            if (!destination.getFluidState(feet).isEmpty() || !destination.getFluidState(feet.above()).isEmpty()
                    || !destination.noCollision(null, box)) {
                continue;
            }
            player.stopRiding();
            // Facing comes from the tag; with no saved point the tag is empty and both angles read
            // as 0.
            player.teleportTo(destination, check.x, check.y, check.z,
                    tag.getFloat("Yaw"), tag.getFloat("Pitch"));
            player.fallDistance = 0;
            // The saved point is removed only after a successful teleport, so a failed leave can
            // be retried.
            player.getPersistentData().remove(RETURN);
            source.sendSuccess(() -> Component.translatable("text.nightfall.hell_commands.121"), false);
            return 1;
        }
        // All nine candidates were out of range, in fluid or blocked.
        source.sendFailure(Component.translatable("text.nightfall.hell_commands.122"));
        return 0;
    }

    private HellCommands() {
    }

    private static int musicStatus(CommandSourceStack source) throws CommandSyntaxException {
        int kills = HellMusicState.kills(source.getPlayerOrException());
        // Prints the kill count out of 3, e.g. 2 gives "2/3" with the second message key and 3
        // gives the first.
        source.sendSuccess(() -> Text.component(Text.key("text.nightfall.hell_commands.123") + kills + "/3"
                + "；" + (kills >= 3 ? Text.key("text.nightfall.hell_commands.124") : Text.key("text.nightfall.hell_commands.125"))
                + Text.key("text.nightfall.hell_commands.126")), false);
        return 1;
    }

    private static int faunaStatus(CommandSourceStack source) {
        // Combines the saved config flag, HellFauna's gate text for the source's level and the
        // nearby count around the source position into one reply.
        source.sendSuccess(() -> Text.component(Text.key("text.nightfall.hell_commands.127")
                + NightConfig.HELL_ANIMALS.get() + "；" + HellFauna.gate(source.getLevel())
                + Text.key("text.nightfall.hell_commands.128") + HellFauna.nearby(source.getLevel(), source.getPosition())
                + Text.key("text.nightfall.hell_commands.129")), false);
        return 1;
    }
}
