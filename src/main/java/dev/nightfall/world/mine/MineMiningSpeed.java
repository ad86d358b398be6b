/*
 * Handles the break-speed and harvest-check events inside the mine. speed raises the break speed
 * on ore blocks to at least 15 times their hardness for a player in a running round. The server
 * checks MineRun's player set, while the client relies on clientEnabled. bonusTool lets any
 * pickaxe harvest deepslate iron and gold ore in the mine, both through harvest and as an
 * alternative tool check in speed.
 */
package dev.nightfall.world.mine;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/// Speeds up ore mining for players taking part in a running mine round. Only the break speed
/// changes; the block itself still breaks the vanilla way.
@EventBusSubscriber(modid = "nightfall")
public final class MineMiningSpeed {
	/**
	 * Client-side round check. It defaults to false, so client break speeds stay vanilla until
	 * this is replaced.
	 */
	public static BooleanSupplier clientEnabled = () -> false;

	@SubscribeEvent public static void speed(PlayerEvent.BreakSpeed event) {
		Player player = event.getEntity(); Level level = player.level(); BlockState state = event.getState();
		// Requires the correct tool or the bonus pickaxe rule. Events without a position are
		// skipped because hardness is read at that position.
		if (!MineDimension.isMine(level) || !player.isAlive() || player.isSpectator() || !state.is(Tags.Blocks.ORES)
			|| !player.hasCorrectToolForDrops(state) && !bonusTool(player, state) || event.getPosition().isEmpty()) return;
		boolean enabled;
		if (level instanceof ServerLevel server) {
			MineRun run = MineRun.get(server);
			enabled = run.running() && run.players.contains(player.getUUID());
		} else enabled = clientEnabled.getAsBoolean();
		// A speed of zero or less is left as it is.
		if (!enabled || event.getNewSpeed() <= 0) return;
		float hardness = state.getDestroySpeed(level, event.getPosition().get());
		// With hardness 3 the speed becomes at least 45; Math.max keeps a faster vanilla speed.
		if (hardness > 0) event.setNewSpeed(Math.max(event.getNewSpeed(), hardness * 15));
	}

	public static boolean bonusTool(Player p, BlockState state) {
		return MineDimension.isMine(p.level()) && p.getMainHandItem().is(ItemTags.PICKAXES)
			&& (state.is(Blocks.DEEPSLATE_IRON_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE));
	}

	@SubscribeEvent public static void harvest(PlayerEvent.HarvestCheck e) {
		if (bonusTool(e.getEntity(), e.getTargetBlock())) e.setCanHarvest(true);
	}

	private MineMiningSpeed() {}
}
