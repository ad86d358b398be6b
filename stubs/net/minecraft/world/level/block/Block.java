// Stand-in for Minecraft's Block: a block type with its state definition, default state, id and tags.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new HashMap<>();

    /** Ids of the block tags this block belongs to (e.g. "minecraft:flowers", "c:ores"). */
    public final Set<String> tags = new HashSet<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    /**
     * Turns FACING when present, as mirror below flips it; Minecraft's base methods return the
     * state unchanged and leave this to subclasses.
     */
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.setValue(HorizontalDirectionalBlock.FACING, rotation.rotate(state.getValue(HorizontalDirectionalBlock.FACING)))
                : state;
    }

    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.setValue(HorizontalDirectionalBlock.FACING, mirror.mirror(state.getValue(HorizontalDirectionalBlock.FACING)))
                : state;
    }

    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getLightEmission();
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    protected static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * True only for a single box covering the unit cube; Minecraft compares the whole shape with a
     * full block, so several boxes filling it also count there.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        if (shape.isEmpty() || shape.toAabbs().size() != 1)
            return false;
        AABB b = shape.bounds();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    /**
     * Ids are handed out in first-seen order after air's 0, so a state's number depends on call
     * order; Minecraft fixes every state's id at startup.
     */
    public static synchronized int getId(BlockState state) {
        if (STATES_BY_ID.isEmpty()) {
            STATES_BY_ID.add(Blocks.AIR.defaultBlockState());
            IDS.put(Blocks.AIR.defaultBlockState(), 0);
        }
        if (state == null)
            return 0;
        Integer id = IDS.get(state);
        if (id == null) {
            id = STATES_BY_ID.size();
            STATES_BY_ID.add(state);
            IDS.put(state, id);
        }
        return id;
    }

    public static synchronized BlockState stateById(int id) {
        getId(null);
        return id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }

    public static boolean shouldRenderFace(BlockState state, BlockGetter level, BlockPos pos, Direction face, BlockPos neighborPos) {
        // Only the neighbour's solidity is checked; Minecraft compares the two faces' occlusion
        // shapes.
        return !level.getBlockState(neighborPos).isSolidRender(level, neighborPos);
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState out = state;
        for (Direction d : Direction.values())
            out = out.getBlock().updateShape(out, d, level.getBlockState(pos.relative(d)), level, pos, pos.relative(d));
        return out;
    }

    /** Loot tables are host data the stand-in does not have: the block drops its own item, through NeoForge's drops event. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel server) || state.isAir()) return;
        List<net.minecraft.world.entity.item.ItemEntity> drops = new ArrayList<>();
        ItemStack loot = new ItemStack(state.getBlock());
        if (!loot.isEmpty()) drops.add(new net.minecraft.world.entity.item.ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, loot));
        if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockDropsEvent(server, pos, state, blockEntity, drops, entity, tool)).isCanceled())
            drops.forEach(level::addFreshEntity);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
