/*
 * Tracks story penalties for special dimensions using flags in a player's story data. A death
 * there sets a pending mark. That mark turns into one level of slot pollution once the player is
 * alive and not holding a dream inventory. Leaving a special dimension alive, while flagged as
 * inside and with no pending death, removes one level. Both paths also clear the mine tick
 * counters.
 */
package dev.nightfall.story;

import dev.nightfall.pollution.SlotPollution;
import dev.nightfall.world.snow.dream.DreamInventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class StoryConsequences {
   /**
    * Lowest priority lets every other death listener run first.
    */
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void death(LivingDeathEvent e) {
      if (e.getEntity() instanceof ServerPlayer p && StoryTravel.special(p.level())) {
         CompoundTag t = StoryProgress.data(p);
         // Clearing InSpecial keeps the dimension-change handler from also removing pollution for
         // this exit.
         t.putBoolean("DeathPending", true);
         t.putBoolean("InSpecial", false);
         t.remove("MineKillTicks");
         t.remove("MineDawnTicks");
      }
   }

   public static void applyDeath(ServerPlayer p) {
      CompoundTag t = StoryProgress.data(p);
      if (!t.getBoolean("DeathPending")) return;
      // The mark is kept while dead or holding a dream inventory; respawn and every tick retry, so
      // it applies as soon as both checks pass.
      if (DreamInventory.held(p) || !p.isAlive()) return;
      // The mark is removed before the pollution is added, so one death adds exactly one level.
      t.remove("DeathPending");
      SlotPollution.add(p, 1);
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
      if (e.getEntity() instanceof ServerPlayer p) applyDeath(p);
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) {
      if (!(e.getEntity() instanceof ServerPlayer p)) return;
      if (StoryTravel.special(e.getFrom()) && !StoryTravel.special(e.getTo())) {
         CompoundTag t = StoryProgress.data(p);
         // Each check is needed: a dead player, a player never flagged inside, or one with a
         // pending death gains no reduction.
         if (p.isAlive() && t.getBoolean("InSpecial") && !t.getBoolean("DeathPending")) SlotPollution.remove(p, 1);
         t.putBoolean("InSpecial", false);
         t.remove("MineKillTicks");
         t.remove("MineDawnTicks");
      }
   }

   /**
    * Clears the kill and dawn counters and the dawn timestamp; nothing here stores new values.
    */
   public static void startMineClock(ServerPlayer p) {
      CompoundTag t = StoryProgress.data(p);
      t.remove("MineKillTicks");
      t.remove("MineDawnTicks");
      t.remove("MineDawnAt");
   }

   @SubscribeEvent
   public static void tick(PlayerTickEvent.Post e) {
      if (e.getEntity() instanceof ServerPlayer p) applyDeath(p);
   }

   public static boolean advanceMineClock(ServerPlayer p, boolean single) {
      // Always returns false and ignores both arguments.
      return false;
   }

   private StoryConsequences() {}
}
