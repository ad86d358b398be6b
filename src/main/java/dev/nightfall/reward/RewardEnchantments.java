/*
 * Grants a low regeneration to players whose chestplate carries the recovery enchantment while
 * they stand in total darkness, and makes fang-enchanted pickaxes mine qualifying blocks much
 * faster. Both handlers look up their enchantment holder from the player's registry each call. The
 * regeneration handler keeps a persistent-data flag so that it only refreshes or removes an effect
 * it granted itself.
 */
package dev.nightfall.reward;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class RewardEnchantments {
   @SubscribeEvent
   public static void tick(PlayerTickEvent.Post e) {
      // Server side only, and only once every 20 ticks, so every duration threshold below is
      // checked at one-second steps.
      if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 20 != 0) return;
      Holder.Reference<Enchantment> enchant = p.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(RewardContent.RECOVERY);
      // Darkness needs raw brightness 0 at both the feet and the eye block, so a lit head or lit
      // feet breaks it.
      boolean dark = p.getItemBySlot(EquipmentSlot.CHEST).getEnchantmentLevel(enchant) > 0
            && p.level().getMaxLocalRawBrightness(p.blockPosition()) == 0
            && p.level().getMaxLocalRawBrightness(BlockPos.containing(p.getEyePosition())) == 0;
      MobEffectInstance current = p.getEffect(MobEffects.REGENERATION);
      // The flag marks regeneration this handler granted, so potions or other sources are not
      // stripped or overwritten.
      boolean owned = p.getPersistentData().getBoolean("NightfallArmorRegen");
      if (!dark) {
         // Only an amplifier-0 effect with at most 220 ticks left matches what this code grants; a
         // stronger or longer one is left alone.
         if (owned && current != null && current.getAmplifier() == 0 && current.getDuration() <= 220) p.removeEffect(MobEffects.REGENERATION);
         p.getPersistentData().remove("NightfallArmorRegen");
      } else if (current == null || owned && current.getAmplifier() == 0 && current.getDuration() <= 120) {
         p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 220, 0, false, false, true));
         p.getPersistentData().putBoolean("NightfallArmorRegen", true);
      } else if (owned && (current.getAmplifier() > 0 || current.getDuration() > 220)) p.getPersistentData().remove("NightfallArmorRegen");
   }

   @SubscribeEvent
   public static void speed(PlayerEvent.BreakSpeed e) {
      Player p = e.getEntity();
      ItemStack item = p.getMainHandItem();
      if (!item.is(ItemTags.PICKAXES) || !RewardBomb.mineable(e.getState())) return;
      Holder.Reference<Enchantment> enchant = p.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(RewardContent.FANG);
      if (item.getEnchantmentLevel(enchant) <= 0 || !item.isCorrectToolForDrops(e.getState()) || e.getPosition().isEmpty()) return;
      float h = e.getState().getDestroySpeed(p.level(), e.getPosition().get());
      // Speed is hardness times 15: stone at 1.5 gives 22.5, and max keeps any faster speed
      // already set; hardness 0 or below is skipped.
      if (h > 0.0F) e.setNewSpeed(Math.max(e.getNewSpeed(), h * 15.0F));
   }

   private RewardEnchantments() {}
}
