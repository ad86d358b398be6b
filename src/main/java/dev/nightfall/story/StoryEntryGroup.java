/*
 * Sends a player into the snow or mine sequence along with nearby eligible players in the same
 * level. Eligibility requires being alive, not a spectator, in the overworld, not locked by the
 * jump scare, and with no transition or snow session pending. The owner must succeed first, and
 * the return value counts everyone who was sent.
 */
package dev.nightfall.story;

import dev.nightfall.world.snow.SnowSessions;
import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamJumpScare;
import dev.nightfall.world.transition.MineTransition;
import dev.nightfall.world.transition.SnowEntryTransition;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class StoryEntryGroup {
   public static boolean eligible(ServerPlayer p) {
      return p.isAlive() && !p.isSpectator() && p.level().dimension().equals(Level.OVERWORLD) && !DreamJumpScare.locked(p)
            && !MineTransition.active(p) && !SnowEntryTransition.active(p)
            && !SnowSessions.pending(p);
   }

   public static int begin(ServerPlayer owner, boolean snow) {
      if (!eligible(owner)) return 0;
      // Snow entry fails outright if the snow level is not loaded on this server.
      if (snow && owner.getServer().getLevel(SnowWorldgen.KEY) == null) return 0;
      // Snapshot taken before any request, so changes to the level's player list during the loop
      // do not affect it.
      List<ServerPlayer> nearby = List.copyOf(owner.serverLevel().players());
      // If the owner's request fails, nobody else is tried and 0 is returned.
      if (!request(owner, snow)) return 0;
      int count = 1;
      for (ServerPlayer other : nearby) {
         // 4096 is 64 squared: a player 60 blocks away (3600) joins, one at 65 blocks (4225) does
         // not.
         if (other == owner || other.distanceToSqr(owner) > 4_096.0 || !eligible(other) || !request(other, snow)) continue;
         count++;
      }
      // Includes the owner, so a success returns at least 1.
      return count;
   }

   private static boolean request(ServerPlayer p, boolean snow) {
      if (snow) {
         // Snow requests are always counted as successful.
         SnowSessions.request(p);
         return true;
      }
      // Mine entry counts only when beginItem returns a positive value.
      return MineTransition.beginItem(p) > 0;
   }

   private StoryEntryGroup() {}
}
