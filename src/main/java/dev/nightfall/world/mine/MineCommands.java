/*
 * Builds the mine command tree and moves players into and out of the mine dimension. Entering goes
 * through enterAt, which checks or searches for a standing spot near MineRun.ENTRY, saves the
 * player's current location in persistent data, and teleports. leave reads that saved location
 * back, finds an open spot at or above it, and returns the player there. findEntry and
 * findLoadedEntry run the same search: the first prepares the mine and loads its central chunks
 * first, and the second uses only chunks already loaded. The saved return tag is the state shared
 * between entering and leaving.
 */
package dev.nightfall.world.mine;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.transition.MineTransition;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public final class MineCommands {
    /**
     * Persistent-data key of the compound that holds the dimension, position and facing to return
     * to.
     */
    private static final String RETURN = "NightfallMineReturn";

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // enter with no arguments uses the sender's position; with x and z given, it keeps only
        // the sender's y.
        return Commands.literal("mine")
                .then(MineDungeonCommands.tree())
                .then(MineDungeonCommands.unlocked())
                .then(Commands.literal("enter")
                        .executes(ctx -> MineTransition.begin(
                                ctx.getSource(),
                                ctx.getSource().getPosition()
                        ))
                        .then(Commands.argument("x", IntegerArgumentType.integer(-29_999_800, 29_999_800))
                                .then(Commands.argument("z", IntegerArgumentType.integer(-29_999_800, 29_999_800))
                                        .executes(ctx -> MineTransition.begin(
                                                ctx.getSource(),
                                                new Vec3(
                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                        ctx.getSource().getPosition().y,
                                                        IntegerArgumentType.getInteger(ctx, "z")
                                                )
                                        )))))
                .then(Commands.literal("transition")
                        .then(Commands.literal("cancel")
                                .executes(ctx -> MineTransition.cancel(
                                        ctx.getSource().getPlayerOrException()
                                )))
                        .then(Commands.literal("status")
                                .executes(ctx -> {
                                    // getPlayerOrException makes this fail for senders that are
                                    // not players.
                                    String text = MineTransition.status(
                                            ctx.getSource().getPlayerOrException()
                                    );
                                    ctx.getSource().sendSuccess(() -> Text.component(text), false);
                                    return 1;
                                })))
                .then(Commands.literal("leave")
                        .executes(ctx -> leave(ctx.getSource())))
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            // The mine level may be absent, so the middle message key is picked by
                            // whether it was found.
                            ServerLevel mine = source.getServer().getLevel(MineDimension.KEY);
                            source.sendSuccess(() -> Text.component(Text.key("text.nightfall.mine_commands.135")
                                    + (mine == null
                                    ? Text.key("text.nightfall.mine_commands.136")
                                    : Text.key("text.nightfall.hell_commands.113"))
                                    + Text.key("text.nightfall.mine_commands.137")
                                    + source.getLevel().dimension().location()),
                                    false);
                            // Run details show only when the mine level exists; mob prints as a
                            // dash when unset.
                            if (mine != null) {
                                MineRun run = MineRun.get(mine);
                                source.sendSuccess(() -> Component.translatable("mine.nightfall.status",
                                        run.phase,
                                        run.count,
                                        run.objective(),
                                        run.players.size(),
                                        run.mob == null ? "-" : run.mob.toString()), false);
                            }
                            return 1;
                        }));
    }

    public static Vec3 findEntry(ServerLevel level, Vec3 requested) {
        return findEntry(level, requested, true);
    }

    public static Vec3 findLoadedEntry(ServerLevel level, Vec3 requested) {
        return findEntry(level, requested, false);
    }

    private static Vec3 findEntry(ServerLevel level, Vec3 requested, boolean load) {
        // Preparing the run and loading chunks happen only on the loading path.
        if (load) MineRun.prepare(level);
        return searchEntry(level, load, null);
    }

    private static Vec3 searchEntry(ServerLevel level, boolean load, ServerPlayer entering) {
        if (load) {
            // These are chunk coordinates, so the four chunks around the block origin, blocks -16
            // to 15 on each axis, are loaded.
            for (int x = -1; x <= 0; x++) {
                for (int z = -1; z <= 0; z++) level.getChunk(x, z);
            }
        }
        // Scan outward in square rings around the entry, only in chunks already loaded.
        for (int radius = 0; radius <= 3; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only the edge of each square is tried; radii 0 to 3 give 1, 8, 16 and 24
                    // spots, 49 in all, each at ENTRY's height.
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                    BlockPos p = MineRun.ENTRY.offset(x, 0, z);
                    // Spots whose chunk is not loaded are skipped rather than loaded.
                    if (level.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4) == null) continue;
                    // Bottom centre of the block, where the player's feet would stand.
                    Vec3 at = Vec3.atBottomCenterOf(p);
                    if (safeEntry(level, at, entering)) return at;
                }
            }
        }
        // Reached when none of the 49 spots passes safeEntry.
        return null;
    }

    private static boolean safeEntry(ServerLevel level, Vec3 at, ServerPlayer entering) {
        BlockPos p = BlockPos.containing(at);
        // Head room is checked with the default standing player box, whatever pose the player is
        // in; the player, or null when called from findEntry and findLoadedEntry, is passed as the
        // collision entity.
        return level.hasChunkAt(p)
                && level.getWorldBorder().isWithinBounds(p)
                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                && level.getFluidState(p).isEmpty()
                && level.getFluidState(p.above()).isEmpty()
                && level.noCollision(entering, EntityType.PLAYER.getDimensions().makeBoundingBox(at));
    }

    public static void enterAt(ServerPlayer player, ServerLevel mine, Vec3 at) {
        MineRun.prepare(mine);
        // An unsafe requested spot falls back to the ring search, this time with chunk loading.
        if (!safeEntry(mine, at, player)) at = searchEntry(mine, true, player);
        // With no spot found, the player stays put: no message is sent, no teleport happens and no
        // return point is saved.
        if (at == null) return;
        StoryTravel.rememberOrigin(player);
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", player.level().dimension().location().toString());
        tag.putDouble("X", player.getX());
        tag.putDouble("Y", player.getY());
        tag.putDouble("Z", player.getZ());
        tag.putFloat("Yaw", player.getYRot());
        tag.putFloat("Pitch", player.getXRot());
        // The return point is written only when coming from outside the mine, so a move within the
        // mine keeps the first saved location.
        if (!MineDimension.isMine(player.level())) {
            player.getPersistentData().put(RETURN, tag);
        }
        player.stopRiding();
        player.teleportTo(mine, at.x, at.y, at.z, player.getYRot(), player.getXRot());
        // Zeroed after arriving, so the height change of the teleport is not counted as a fall.
        player.fallDistance = 0.0F;
    }

    private static int leave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        // The command only works from inside the mine.
        if (!MineDimension.isMine(p.level())) {
            source.sendFailure(Component.translatable("text.nightfall.mine_commands.143"));
            return 0;
        }
        CompoundTag tag = p.getPersistentData().getCompound(RETURN);
        // tryParse gives null for a malformed id, which also falls back to the overworld.
        ResourceLocation id = tag.contains("Dimension") ? ResourceLocation.tryParse(tag.getString("Dimension")) : null;
        // With no saved tag there is no dimension and id is null, sending the player to overworld
        // spawn.
        ServerLevel target = id == null ? source.getServer().overworld()
                : source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // A saved dimension that is missing, or that is itself the mine, is refused rather than
        // replaced by a default.
        if (target == null || MineDimension.isMine(target)) {
            source.sendFailure(Component.translatable("text.nightfall.hell_commands.120"));
            return 0;
        }
        // Without a saved tag, the search starts at the bottom centre of the overworld's shared
        // spawn block.
        Vec3 original = id == null ? Vec3.atBottomCenterOf(target.getSharedSpawnPos())
                : new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        Vec3 safe = null;
        // Tries the start and up to 8 blocks above it, keeping the first fit; a saved Y of 64.0
        // that is blocked is retried at 65.0, 66.0 and so on up to 72.0.
        for (int dy = 0; dy <= 8 && safe == null; dy++) {
            Vec3 at = original.add(0, dy, 0);
            BlockPos pos = BlockPos.containing(at);
            // Loads the target chunk so that the block and collision checks see real terrain.
            target.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            // A spot needs at least two blocks below the top of the world, no fluid at the feet,
            // and room for the player's box in its current pose; unlike entering, no solid floor
            // is required.
            if (at.y >= target.getMinBuildHeight()
                    && at.y + 2 < target.getMaxBuildHeight()
                    && target.getWorldBorder().isWithinBounds(pos)
                    && target.getFluidState(pos).isEmpty()
                    && target.noCollision(null, p.getDimensions(p.getPose()).makeBoundingBox(at))) {
                safe = at;
            }
        }
        if (safe == null) {
            source.sendFailure(Component.translatable("text.nightfall.mine_commands.144"));
            return 0;
        }
        p.stopRiding();
        // Facing comes from the tag; with no saved tag, both angles read as 0.
        p.teleportTo(target, safe.x, safe.y, safe.z, tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        p.fallDistance = 0.0F;
        // The return point is cleared only after a successful teleport, so a failed leave keeps it
        // for another try.
        p.getPersistentData().remove(RETURN);
        source.sendSuccess(() -> Component.translatable("text.nightfall.mine_commands.145"), false);
        return 1;
    }

    private MineCommands() {
    }
}
