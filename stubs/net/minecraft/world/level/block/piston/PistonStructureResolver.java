// Stand-in for Minecraft's PistonStructureResolver: the line of blocks a piston would push (up to 12).
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PistonStructureResolver {
    private static final int MAX_PUSH_DEPTH = 12;
    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.extending = extending;
    }

    /** Collects the straight line of blocks in front of the piston; false when more than 12 would move or one is unbreakable. */
    public boolean resolve() {
        toPush.clear();
        // A retracting piston collects nothing here; in Minecraft a sticky piston pulls the block
        // it holds.
        if (!extending)
            return true;
        BlockPos at = pistonPos.relative(pushDirection);
        while (true) {
            BlockState state = level.getBlockState(at);
            if (state.isAir())
                return true;
            if (state.canBeReplaced())
                return true;
            if (state.getDestroySpeed(level, at) < 0 || toPush.size() >= MAX_PUSH_DEPTH)
                return false;
            toPush.add(at);
            at = at.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }
}
