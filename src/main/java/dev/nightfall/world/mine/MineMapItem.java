package dev.nightfall.world.mine;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class MineMapItem extends MapItem {
	public MineMapItem(Properties properties) {super(properties);}

	/// While held in either hand inside the mine, binds the stack to the map of the player's current
	/// floor and draws the player's marker there, removing it from the other floor's map.
	@Override public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		// Acts only on the server, inside the mine, and when the stack is in the selected slot or
		// is the exact offhand stack.
		if (!(entity instanceof ServerPlayer player) || !MineDimension.isMine(level) || !selected && player.getOffhandItem() != stack) return;
		ServerLevel mine = player.serverLevel();
		MineMap atlas = MineMap.get(mine);
		if (!atlas.ready(mine)) return;
		// The floor the stack was last bound to feeds the hysteresis in MineMap.floor; an unknown
		// map gives -1.
		int previous = atlas.floorFor(stack.get(DataComponents.MAP_ID));
		int floor = MineMap.floor(player.getY(), previous);
		MapId id = atlas.mapId(mine, floor);
		stack.set(DataComponents.MAP_ID, id);
		MapItemSavedData data = mine.getMapData(id);
		data.tickCarriedBy(player, stack); // advances the vanilla viewer list itself
		data.addDecoration(MapDecorationTypes.PLAYER, null, player.getUUID().toString(), player.getX(), player.getZ(), player.getYRot(), null);
		// Removes the markers of players in the mine who no longer hold a mine map in either hand.
		for (ServerPlayer other : mine.players())
			if (!other.getMainHandItem().is(this) && !other.getOffhandItem().is(this)) data.removeDecoration(other.getUUID().toString());
		// Removes this player's marker from the other floor's map so only the current floor shows
		// it.
		MapItemSavedData other = mine.getMapData(atlas.mapId(mine, 1 - floor));
		if (other != null) other.removeDecoration(player.getUUID().toString());
	}

	/**
	 * Left empty so vanilla map exploring never paints over the drawn layout.
	 */
	@Override public void update(Level level, Entity entity, MapItemSavedData data) {}
	@Override public InteractionResult useOn(UseOnContext context) {return InteractionResult.PASS;}
	@Override public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {}
}
