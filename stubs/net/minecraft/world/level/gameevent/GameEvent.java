// Stand-in for Minecraft's GameEvent: a registered kind of in-world event with its notification radius.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public record Context(Entity sourceEntity, BlockState affectedState) {
    }
}
