/*
 * Single-stack story items that start a group entry into the snow world (key) or the mine (stone)
 * from the overworld. The server rejects dead, spectating, locked or cooling-down players, and
 * players already in the snow or mid-transition. It hands off to the entry group, and only when at
 * least the user was sent does it consume the item and set a 40-tick cooldown.
 */
package dev.nightfall.story;

import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamJumpScare;
import dev.nightfall.world.transition.MineTransition;
import dev.nightfall.world.transition.SnowEntryTransition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class StoryItem extends Item {
   /**
    * KEY passes snow=true to the entry group; STONE takes the mine path.
    */
   public enum Kind { KEY, STONE }
   private final Kind kind;

   public StoryItem(Kind kind) {
      super(new Properties().stacksTo(1));
      this.kind = kind;
   }

   @Override
   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      // The client always reports success; the server decides the real outcome.
      if (level.isClientSide) return InteractionResultHolder.success(stack);
      if (!(player instanceof ServerPlayer p) || !p.isAlive() || p.isSpectator() || DreamJumpScare.locked(p) || p.getCooldowns().isOnCooldown(this))
         return InteractionResultHolder.fail(stack);
      if (SnowWorldgen.isSnow(level) || SnowEntryTransition.active(p) || MineTransition.active(p)) return InteractionResultHolder.fail(stack);
      if (!level.dimension().equals(Level.OVERWORLD)) return InteractionResultHolder.fail(stack);
      // A return of 0 means even the user was not sent, so the item is kept.
      if (StoryEntryGroup.begin(p, kind == Kind.KEY) == 0) return InteractionResultHolder.fail(stack);
      stack.shrink(1);
      p.getCooldowns().addCooldown(this, 40);
      return InteractionResultHolder.success(stack);
   }
}
