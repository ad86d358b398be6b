/*
 * Starts the ore-sight effect and turns a stored absolute expiry into a plain effect. The tick
 * handler acts only while the expiry key is present, then deletes it.
 */
package dev.nightfall.reward;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class RewardOreSight {
   private static final String UNTIL = "NightfallRewardOreSight";

   public static void begin(ServerPlayer p) {
      // Clearing the expiry stops the tick handler from replacing this fresh 6000-tick effect with
      // a shorter one.
      p.getPersistentData().remove(UNTIL);
      p.addEffect(new MobEffectInstance(RewardContent.ORE_SIGHT, 6000, 0, false, false, true));
   }

   // Turns a stored expiry game time into a plain effect with the remaining duration.
   @SubscribeEvent
   public static void tick(PlayerTickEvent.Post e) {
      if (!(e.getEntity() instanceof ServerPlayer p) || !p.getPersistentData().contains(UNTIL)) return;
      // Remaining ticks are the stored expiry minus overworld game time, clamped to 0–6000; an
      // expiry 900 ticks ahead gives 900, and a past one gives 0 and no effect.
      int ticks = Math.clamp(p.getPersistentData().getLong(UNTIL) - p.getServer().overworld().getGameTime(), 0, 6000);
      p.getPersistentData().remove(UNTIL);
      if (ticks > 0) p.addEffect(new MobEffectInstance(RewardContent.ORE_SIGHT, ticks, 0, false, false, true));
   }

   private RewardOreSight() {}
}
