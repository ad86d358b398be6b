/*
 * Keeps each player's story state in a compound nested under KEY in the player's persistent data,
 * and creates that compound on first access. A visit records which special dimensions the player
 * has been in. The night counter divides overworld day time by 24000, and LastNight stores the
 * counter so a night that has already been used can be detected. The event handlers copy the state
 * onto the new player entity on clone, and refresh visits and music on login and on dimension
 * change.
 */
package dev.nightfall.story;

import dev.nightfall.audio.NightMusicSettings;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.snow.SnowWorldgen;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "nightfall")
public final class StoryProgress {
    public static final String KEY = "NightfallStory";

    public static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        // Storing an empty tag first makes getCompound return the stored compound, so writes
        // through the result persist; otherwise a detached empty tag would be returned.
        if (!root.contains(KEY)) root.put(KEY, new CompoundTag());
        return root.getCompound(KEY);
    }

    public static boolean visitedHell(Player p) { return data(p).getBoolean("Hell"); }
    public static boolean visitedSnow(Player p) { return data(p).getBoolean("Snow"); }

    public static void visit(ServerPlayer p) {
        if (StoryTravel.special(p.level())) data(p).putBoolean("InSpecial", true);
        if (HellDimension.isHell(p.level())) data(p).putBoolean("Hell", true);
        if (SnowWorldgen.isSnow(p.level())) data(p).putBoolean("Snow", true);
    }

    public static long night(ServerPlayer p) {
        // floorDiv rounds toward negative infinity: day time 50000 gives night 2, and day time -1
        // gives night -1.
        return Math.floorDiv(p.getServer().overworld().getDayTime(), 24000L);
    }

    public static boolean usedNight(ServerPlayer p) {
        CompoundTag t = data(p);
        // The contains check stops a missing LastNight, which reads as 0, from matching night 0.
        return t.contains("LastNight") && t.getLong("LastNight") == night(p);
    }

    public static void markNight(ServerPlayer p) { data(p).putLong("LastNight", night(p)); }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        e.getEntity().getPersistentData().put(KEY, data(e.getOriginal()).copy());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            visit(p);
            NightMusicSettings.sync(p, false);
        }
    }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            visit(p);
            if (e.getTo().equals(MineDimension.KEY)) StoryConsequences.startMineClock(p);
            // The night is marked used when, at night, the player arrives in a special dimension
            // or comes back to the overworld from one.
            if ((StoryTravel.special(p.level())
                    || e.getTo().equals(Level.OVERWORLD) && StoryTravel.special(e.getFrom()))
                    && NightRules.isNight(p.getServer().overworld())) markNight(p);
            NightMusicSettings.sync(p, false);
        }
    }

    private StoryProgress() {}
}
