/*
 * Every second, removes every stack marked with the heart-access key from a player's inventory and
 * from the stack held on the cursor. A stack counts as marked when its custom data holds the key,
 * whatever the value.
 */
package dev.nightfall.story;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class HeartAccess {
   public static final String OWNER = "NightfallHeartAccess";

   public static boolean loan(ItemStack stack) {
      return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(OWNER);
   }

   public static void removeLegacy(ServerPlayer p) {
      boolean changed = false;
      // The player inventory's container size covers the main slots, armor and offhand, so all of
      // them are scanned.
      for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
         if (loan(p.getInventory().getItem(i))) {
            p.getInventory().setItem(i, ItemStack.EMPTY);
            changed = true;
         }
      }
      // The cursor stack lives in the open menu, not the inventory, so it is checked separately.
      if (loan(p.containerMenu.getCarried())) {
         p.containerMenu.setCarried(ItemStack.EMPTY);
         changed = true;
      }
      // Menus are resynced only when a stack was removed, so the common case sends nothing.
      if (changed) {
         p.getInventory().setChanged();
         p.inventoryMenu.broadcastChanges();
         p.containerMenu.broadcastChanges();
      }
   }

   @SubscribeEvent
   public static void tick(PlayerTickEvent.Post e) {
      // Runs on the server every 20 ticks.
      if (e.getEntity() instanceof ServerPlayer p && p.tickCount % 20 == 0) removeLegacy(p);
   }

   private HeartAccess() {}
}
