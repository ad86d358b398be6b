/*
 * Runs an NPC's conversations with players: a per-player introduction, explanations of certain
 * held items, gifts that need a second click to confirm, and trades opened for players holding a
 * reward item. interact handles each click and sets pending state (speaker, tradePending,
 * confirmations, rejections, departureTicks), which tick advances every game tick. Offers and
 * throttled lines expire by overworld game time, and partners who leave range or sight are
 * dropped. Lasting progress (intro steps, favor, gifts, the unlock flag) lives in the server-wide
 * NightNpcState, while these maps and counters belong to one instance and close resets most of
 * them.
 */
package dev.nightfall.npc;

import dev.nightfall.reward.RewardContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class NightNpcSocial {
  public static final TagKey<Item> LIKED = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("nightfall", "night_liked_gifts"));
  /**
   * Six keys, one per introduction step; the length matches NightNpcState.INTRO_LENGTH, so a
   * finished player's stored step equals both.
   */
  private static final String[] INTRO = {"npc.nightfall.intro.0","npc.nightfall.intro.1","npc.nightfall.intro.2","npc.nightfall.intro.3","npc.nightfall.intro.4","npc.nightfall.intro.5"};
  private final NightNpc npc;
  /**
   * A single-item copy of what the player held, plus the game time up to which repeating the click
   * confirms it.
   */
  private record Offer(ItemStack item, long until) {}
  private final Map<UUID, Offer> confirmations = new HashMap<>();
  /**
   * Confirmed disliked gifts per player; a confirmed liked gift clears the count, and the third
   * rejection starts a departure.
   */
  private final Map<UUID, Integer> rejections = new HashMap<>();
  private record RepeatedLine(UUID player, String key) {}
  /**
   * Game time until which each player and line pair stays silent.
   */
  private final Map<RepeatedLine, Long> repeatedLines = new HashMap<>();
  /**
   * departureTicks, while positive, makes interact and tick ignore everything except the countdown
   * itself.
   */
  private int movementPauseTicks, departureTicks;
  private UUID speaker, tradePending;
  private int speechTicks, tradeTicks, expressionTicks;
  /**
   * Player currently in the merchant screen; tick closes it once they are no longer valid.
   */
  public net.minecraft.world.entity.player.Player trader;

  public NightNpcSocial(NightNpc npc) { this.npc = npc; }
  public boolean busy() { return speaker != null || tradePending != null || trader != null; }
  public boolean movementPaused() { return busy() || movementPauseTicks > 0 || departureTicks > 0; }

  public void attackExpression() { npc.expression(NightNpc.Expression.LOWER); expressionTicks = 60; }

  private NightNpcState state() { return NightNpcState.get(npc.getServer()); }
  private long now() { return npc.getServer().overworld().getGameTime(); }
  private void say(Player player, NightNpc.Expression face, String key) {
    // Lines a player can trigger over and over are shown to that player
    // at most once per 100 ticks.
    if (key.equals("npc.nightfall.idle") || key.equals("npc.nightfall.busy")
        || key.startsWith("npc.nightfall.usage.") || key.equals("npc.nightfall.follow.other")) {
      RepeatedLine line = new RepeatedLine(player.getUUID(), key);
      if (repeatedLines.getOrDefault(line, 0L) > now()) return;
      repeatedLines.put(line, now() + 100);
    }
    // Each spoken line stops pathing and pauses movement for 60 ticks.
    npc.getNavigation().stop();
    movementPauseTicks = 60;
    // Until gifts are unlocked the face is forced to OPEN; the flag passed last is true only for
    // introduction lines.
    npc.speak(player, state().giftsUnlocked() ? face : NightNpc.Expression.OPEN, Component.translatable(key), key.startsWith("npc.nightfall.intro."));
    expressionTicks = 60;
  }

  /**
   * Matches dark_heart and black_slag with an optional _2 to _5 suffix: "black_slag_3" matches,
   * "black_slag_6" does not.
   */
  public static boolean reward(ItemStack stack) {
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
    return id.getNamespace().equals("nightfall")
        && (id.getPath().matches("dark_heart(_[2-5])?") || id.getPath().matches("black_slag(_[2-5])?"));
  }

  /**
   * Returns the translation key explaining the item, or null; for example nightfall:dark_iron
   * gives "npc.nightfall.usage.dark_iron", and an enchanted book carrying the FANG enchantment
   * gives the centipede_fang key.
   */
  public String usage(ItemStack item) {
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(item.getItem());
    if (id.getNamespace().equals("nightfall") && Set.of("dark_bomb","black_sponge","black_liquid_chestplate","dark_gift","nightfall","pit_bomb","phantom_torch","dark_iron","centipede_scale").contains(id.getPath()))
      return "npc.nightfall.usage." + id.getPath();
    if (item.is(Items.ENCHANTED_BOOK) && EnchantmentHelper.getEnchantmentsForCrafting(item).getLevel(npc.registryAccess()
        .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(RewardContent.FANG)) > 0)
      return "npc.nightfall.usage.centipede_fang";
    return null;
  }

  public void interact(ServerPlayer player) {
    if (departureTicks > 0) return;
    NightNpcState data = state();
    ItemStack item = player.getMainHandItem();
    boolean unlocked = data.giftsUnlocked();
    String explanation = usage(item);
    // With nothing to say (gifts locked, no reward item, no explanation, and busy or intro
    // finished) the click is ignored without touching the director.
    if (!unlocked && !reward(item) && explanation == null && (busy() || data.intro(player.getUUID()) >= NightNpcState.INTRO_LENGTH)) return;
    NightNpcDirector.touch(npc);
    // Holding a reward unlocks gifts before the busy check, so it takes effect even while the NPC
    // is engaged.
    if (reward(item)) data.unlockGifts();
    if (busy()) { say(player, NightNpc.Expression.OPEN, "npc.nightfall.busy"); return; }
    // A reward item starts a 60-tick trade countdown; tick opens the screen only if the player
    // still holds a reward then.
    if (reward(item)) {
      confirmations.remove(player.getUUID());
      say(player, NightNpc.Expression.OPEN, "npc.nightfall.trade");
      tradePending = player.getUUID(); tradeTicks = 60; return;
    }
    if (explanation != null) { confirmations.remove(player.getUUID()); say(player, NightNpc.Expression.OPEN, explanation); return; }
    // An unfinished intro resumes from the stored step at once, because speechTicks is zero.
    if (data.intro(player.getUUID()) < NightNpcState.INTRO_LENGTH) { speaker = player.getUUID(); speechTicks = 0; nextLine(player); return; }
    // An empty hand toggles following: stops it for the follower, refuses others, or starts it
    // once favor reaches followFavor.
    if (item.isEmpty()) {
      confirmations.remove(player.getUUID());
      UUID following = NightNpcCompanion.following(npc);
      if (player.getUUID().equals(following)) { NightNpcCompanion.stop(npc); say(player, NightNpc.Expression.OPEN, "npc.nightfall.follow.stop"); }
      else if (following != null) say(player, NightNpc.Expression.OPEN, "npc.nightfall.follow.other");
      else if (data.favor >= data.followFavor) { NightNpcCompanion.start(npc, player); say(player, NightNpc.Expression.UPPER, "npc.nightfall.follow.start"); }
      else say(player, NightNpc.Expression.OPEN, "npc.nightfall.idle");
      return;
    }
    // The offer is removed on every path here, so any click other than a matching repeat within
    // 100 ticks cancels it and asks again.
    Offer offered = confirmations.remove(player.getUUID());
    if (offered != null && offered.until() >= now() && ItemStack.isSameItemSameComponents(offered.item(), item)) {
      if (item.is(LIKED)) {
        rejections.remove(player.getUUID());
        String id = BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
        // A given item id never earns favor twice, and a duplicate is not consumed.
        if (data.gifts.contains(id)) { say(player, NightNpc.Expression.LOWER, variant("duplicate")); return; }
        // Adds 5 favor, clamped to 100 by favor(), takes one item and resyncs the inventory.
        data.gifts.add(id); data.favor(data.favor + 5); item.shrink(1); player.inventoryMenu.broadcastChanges(); NightNpcDirector.touch(npc); say(player, NightNpc.Expression.UPPER, variant("like"));
      } else {
        int count = rejections.merge(player.getUUID(), 1, Integer::sum);
        // On the third rejection the NPC speaks a leave line, and tick dismisses it 100 ticks
        // later.
        say(player, NightNpc.Expression.SQUINT, variant(count >= 3 ? "leave" : "dislike"));
        if (count >= 3) departureTicks = 100;
      }
      return;
    }
    confirmations.put(player.getUUID(), new Offer(item.copyWithCount(1), now() + 100));
    say(player, NightNpc.Expression.OPEN, "npc.nightfall.gift_question");
  }

  /**
   * nextInt(3) picks the suffix: 0 gives none, 1 gives "2", 2 gives "3", so "like" becomes like,
   * like2 or like3.
   */
  private String variant(String key) { int choice = npc.getRandom().nextInt(3); return "npc.nightfall." + key + (choice == 0 ? "" : choice + 1); }

  /**
   * Speaks the stored step, saves step+1 and waits 50 ticks; after the last line speaker is
   * cleared so the sequence ends.
   */
  private void nextLine(Player player) {
    int step = state().intro(player.getUUID());
    if (step >= INTRO.length) { speaker = null; return; }
    say(player, step == 0 ? NightNpc.Expression.LOWER : NightNpc.Expression.OPEN, INTRO[step]);
    state().intro(player.getUUID(), step+1); speechTicks = 50;
    if (step == INTRO.length - 1) speaker = null;
  }

  public void tick() {
    // During a departure nothing else runs; at zero the director dismisses the NPC.
    if (departureTicks > 0) { if (--departureTicks == 0) NightNpcDirector.dismiss(npc.getServer()); return; }
    if (!state().giftsUnlocked()) npc.expression(NightNpc.Expression.OPEN);
    if (movementPauseTicks > 0) movementPauseTicks--;
    // say already compares expiry times, so this removal only keeps the map from growing.
    repeatedLines.entrySet().removeIf(entry -> entry.getValue() <= now());
    if (expressionTicks > 0 && --expressionTicks == 0) npc.expression(NightNpc.Expression.OPEN);
    confirmations.entrySet().removeIf(entry -> entry.getValue().until() < now());
    if (speaker != null) {
      Player player = ((ServerLevel) npc.level()).getPlayerByUUID(speaker);
      // A dropped speaker loses nothing, since each step is saved as it is spoken.
      if (!valid(player)) speaker = null; else if (--speechTicks <= 0) nextLine(player);
    }
    if (tradePending != null) {
      Player player = ((ServerLevel) npc.level()).getPlayerByUUID(tradePending);
      // The trade is abandoned if the player becomes invalid or stops holding a reward.
      if (valid(player) && reward(player.getMainHandItem())) {
        if (--tradeTicks <= 0) {
          tradePending = null;
          // The screen opens only when no other container is open; either way the pending trade is
          // consumed.
          if (player.containerMenu == player.inventoryMenu) {
            trader = player; npc.getNavigation().stop(); npc.openTradingScreen(player, Component.literal("night"), 1);
            // If the merchant screen did not open, the trade is dropped.
            if (!(player.containerMenu instanceof MerchantMenu)) trader = null;
          }
        }
      } else tradePending = null;
    }
    if (trader != null) {
      // The trade stays open only while the trading player remains valid and
      // still has the merchant menu open; otherwise the menu is closed.
      if (valid(trader) && trader.containerMenu instanceof MerchantMenu) NightNpcDirector.touch(npc);
      else { trader.closeContainer(); trader = null; }
    }
    // The trader branch above already touches the director, so this covers intros and pending
    // trades.
    if (speaker != null || tradePending != null) NightNpcDirector.touch(npc);
  }

  private boolean valid(Player player) {
    // In range means within 8 blocks (64 is 8 squared), in the same level, alive, not a spectator
    // and in line of sight.
    return player != null && player.isAlive() && !player.isSpectator() && player.level() == npc.level()
        && player.distanceToSqr(npc) <= 64.0 && npc.hasLineOfSight(player);
  }

  public void close() {
    // Rejection counts, departureTicks and expressionTicks are left as they are.
    if (trader != null) trader.closeContainer();
    trader = null; tradePending = null; speaker = null; confirmations.clear(); repeatedLines.clear(); movementPauseTicks = 0;
  }
}
