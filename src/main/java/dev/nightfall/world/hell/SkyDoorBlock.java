/*
 * Defines the hell roof door block, whose look is held only in block state properties: a style
 * from 0 to 15 and five two-valued flags or indices. The constructor sets a default with every
 * property at 0 or false. HellRoofUpgrade relies on LARGE to tell single roof doors from parts of
 * large doors.
 */
package dev.nightfall.world.hell;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A door block in the hell roof, placed by the hell chunk generator.
 */
public final class SkyDoorBlock extends Block {
    /** Door variant (0..15). */
    public static final IntegerProperty STYLE = IntegerProperty.create("style", 0, 15);
    /**
     * HALF, COLUMN and PART each take only the values 0 and 1.
     */
    public static final IntegerProperty HALF = IntegerProperty.create("half", 0, 1);
    public static final BooleanProperty TURNED = BooleanProperty.create("turned");
    /** Whether this block is part of a large door. */
    public static final BooleanProperty LARGE = BooleanProperty.create("large");
    public static final IntegerProperty COLUMN = IntegerProperty.create("column", 0, 1);
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 1);

    public SkyDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every property set here must also be added in createBlockStateDefinition, otherwise
        // setValue fails for a property the state does not have.
        registerDefaultState(stateDefinition.any()
                .setValue(STYLE, 0).setValue(HALF, 0).setValue(TURNED, false)
                .setValue(LARGE, false).setValue(COLUMN, 0).setValue(PART, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This list defines the full set of states. Adding a property means adding it both here
        // and to the default state.
        builder.add(new Property[]{STYLE, HALF, TURNED, LARGE, COLUMN, PART});
    }
}
