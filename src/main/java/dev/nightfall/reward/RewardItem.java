/*
 * Handles right-click use of the reward items, dispatching each kind to its action and then
 * applying consumption and cooldown. The client only reports success; the server checks cooldown,
 * life and jump-scare lock, runs the action, and on failure leaves the stack and cooldown
 * untouched.
 */
package dev.nightfall.reward;

import dev.nightfall.pollution.SlotPollution;
import dev.nightfall.world.snow.dream.DreamJumpScare;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RewardItem extends Item {
   public enum Kind { DARK_BOMB, SPONGE, GIFT, NIGHT, PIT_BOMB, IRON, SCALE }
   private final Kind kind;

   public RewardItem(Kind kind, Properties properties) {
      super(properties);
      this.kind = kind;
   }

   @Override
   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      // Creative players bypass the scale cooldown, and their cooldown is cleared after use
      // instead of set.
      boolean freeScale = kind == Kind.SCALE && player.getAbilities().instabuild;
      if (!freeScale && player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
      if (level.isClientSide) return InteractionResultHolder.sidedSuccess(stack, true);
      if (!(player instanceof ServerPlayer p) || !p.isAlive() || DreamJumpScare.locked(p)) return InteractionResultHolder.fail(stack);
      boolean success = switch (kind) {
         case DARK_BOMB, PIT_BOMB -> RewardBomb.throwFrom(p, kind == Kind.PIT_BOMB);
         case SPONGE -> { SlotPollution.clear(p); yield true; }
         case GIFT -> RewardActions.returnHome(p, stack);
         case NIGHT -> RewardActions.night(p);
         case IRON -> { RewardOreSight.begin(p); yield true; }
         case SCALE -> GuardianCentipede.summon(p);
      };
      if (!success) return InteractionResultHolder.fail(stack);
      // Scale, night and gift are reusable; only the other kinds lose one item, and never in
      // creative.
      if (!p.getAbilities().instabuild && kind != Kind.SCALE && kind != Kind.NIGHT && kind != Kind.GIFT) stack.shrink(1);
      if (freeScale) p.getCooldowns().removeCooldown(this);
      else p.getCooldowns().addCooldown(this, kind == Kind.SCALE ? 12000 : kind == Kind.NIGHT ? 20 : 10);
      // Returns whatever is in the hand after the action rather than the stack read at the start.
      return InteractionResultHolder.success(p.getItemInHand(hand));
   }
}
