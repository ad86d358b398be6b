/*
 * Starts, inspects and stops the watcher event for a player, either through a story-gated natural
 * trigger or through a gamemaster "event watcher" command. Eligibility runs through check, which
 * returns the first failing reason or the literal "OK". start then tries up to 48 spots 64–80
 * blocks behind the player, looking for one the player could see but the camera from RearGhostView
 * cannot. The owning Watcher is found by scanning every loaded entity for a matching owner UUID,
 * and check refuses a second one for the same player.
 */
package dev.nightfall.event;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.monster.rearghost.RearGhostView;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.NightRules;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class RandomEvents {
  public record Definition(String id, String name, Set<String> dimensions, Set<String> storyStages, String condition) {}
  public static final Definition WATCHER = new Definition("watcher", Text.key("text.nightfall.random_events.056"),
    Set.of("minecraft:overworld"), Set.of("snow_visited"), Text.key("story.nightfall.watcher_condition"));

  /**
   * Puts the story gate in front of start; until the story allows events, the locked message comes
   * back and nothing spawns.
   */
  public static String startNatural(ServerPlayer p) {
    return !StoryTravel.eventEligible(p)
      ? Text.key("story.nightfall.events_locked")
      : start(p);
  }
  /**
   * Walks the entities of every server level, so the cost grows with the loaded entity count;
   * returns the first Watcher owned by this player, or null.
   */
  public static Watcher current(ServerPlayer p) {
    for (ServerLevel level : p.getServer().getAllLevels())
      for (Entity e : level.getAllEntities())
        if (e instanceof Watcher w && p.getUUID().equals(w.owner)) return w;
    return null;
  }
  /**
   * Gates are tested in order and the first failure wins: night rules, peaceful difficulty, an
   * existing watcher, then a fresh camera. Callers compare the result with "OK" to tell success
   * from a message.
   */
  public static String check(ServerPlayer p) {
    return !NightRules.eligible(p) ? Text.key("text.nightfall.random_events.058") :
      p.level().getDifficulty() == Difficulty.PEACEFUL ? Text.key("text.nightfall.random_events.059") :
      (current(p) != null ? Text.key("text.nightfall.random_events.060") :
      (RearGhostView.freshCamera(p) == null ? Text.key("text.nightfall.random_events.061") : "OK"));
  }
  public static String start(ServerPlayer p) {
    String gate = check(p);
    if (!gate.equals("OK")) return gate;
    ServerLevel level = p.serverLevel();
    RearGhostView camera = RearGhostView.freshCamera(p);
    // The camera is fetched again because check only tested it; a null here gets its own message.
    if (camera == null) return Text.key("text.nightfall.random_events.062");
    // The horizontal direction opposite the look, so candidates lie behind the player.
    Vec3 forward = p.getLookAngle().multiply(1, 0, 1).normalize().scale(-1);
    // Looking nearly straight up or down leaves almost no horizontal part, so the yaw gives the
    // backward direction instead.
    if (forward.lengthSqr() < .1) {
      double yaw = Math.toRadians(p.getYRot());
      forward = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
    }
    // Each try fans out angle and distance: i % 9 picks one of nine angles from -0.6 to 0.6
    // radians in steps of 0.15, and i % 5 picks 64, 68, 72, 76 or 80 blocks; for i = 7 that is
    // 0.45 radians at 72 blocks.
    for (int i = 0; i < 48; i++) {
      Vec3 dir = forward.yRot((float) ((i % 9 - 4) * .15));
      Vec3 at = Watcher.ground(level, p.position().add(dir.scale(64 + i % 5 * 4)), null);
      // After ground adjusts the height, the spot must still be 64–80 blocks away in 3D and have a
      // clear line from the player's eyes to 1.4 blocks above it.
      if (at == null || at.distanceToSqr(p.position()) < 64 * 64 || at.distanceToSqr(p.position()) > 80 * 80 ||
          !Watcher.line(level, p.getEyePosition(), at.add(0, 1.4, 0), p)) continue;
      // All eight corners of a 0.6 × 1.8 × 0.6 box at the spot, taken relative to the camera
      // position, must give a dot product below -1 with the camera's look; one corner at or above
      // that rejects the spot.
      boolean hidden = true;
      for (double dx : new double[]{-.3, .3}) for (double dy : new double[]{0, 1.8}) for (double dz : new double[]{-.3, .3})
        if (at.add(dx, dy, dz).subtract(camera.position()).dot(camera.look()) >= -1) hidden = false;
      if (!hidden) continue;
      Watcher w = Nightfall.WATCHER.get().create(level);
      if (w == null) return Text.key("text.nightfall.random_events.063");
      w.owner = p.getUUID();
      w.moveTo(at.x, at.y, at.z, 0, 0);
      // A refused spawn falls through to the next candidate; success reports the block position.
      if (level.addFreshEntity(w)) return Text.key("text.nightfall.random_events.064") + w.blockPosition() + Text.key("text.nightfall.random_events.065");
    }
    // Reached when all 48 candidates were rejected.
    return Text.key("text.nightfall.random_events.066");
  }

  public static LiteralArgumentBuilder<CommandSourceStack> tree() {
    // The whole subtree requires gamemaster permission level.
    var root = Commands.literal("event").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS));
    var node = Commands.literal("watcher");
    node.then(Commands.literal("start").executes(c -> reply(c.getSource(), start(c.getSource().getPlayerOrException()))));
    // Prints the event's condition text before the current gate result.
    node.then(Commands.literal("check").executes(c -> reply(c.getSource(), WATCHER.condition() + Text.key("text.nightfall.random_events.067") + check(c.getSource().getPlayerOrException()))));
    node.then(Commands.literal("stop").executes(c -> {
      Watcher w = current(c.getSource().getPlayerOrException());
      // The same reply is sent whether or not a watcher existed.
      if (w != null) w.discard();
      return reply(c.getSource(), Text.key("text.nightfall.random_events.068"));
    }));
    node.then(Commands.literal("status").executes(c -> {
      Watcher w = current(c.getSource().getPlayerOrException());
      // phase indexes a four-entry label array, so it must stay within 0–3.
      return reply(c.getSource(), w == null ? Text.key("text.nightfall.random_events.069") :
        Text.key("text.nightfall.random_events.070") + new String[]{Text.key("text.nightfall.random_events.071"),Text.key("text.nightfall.random_events.072"),Text.key("text.nightfall.random_events.073"),Text.key("text.nightfall.random_events.074")}[w.phase] + Text.key("text.nightfall.random_events.075") + w.gazeTicks() + Text.key("text.nightfall.random_events.076") + w.blockPosition());
    }));
    return root.then(node);
  }
  /**
   * Returns 1 as the command result; false keeps the reply from being broadcast to other
   * operators.
   */
  private static int reply(CommandSourceStack s, String text) { s.sendSuccess(() -> Text.component(text), false); return 1; }
}
