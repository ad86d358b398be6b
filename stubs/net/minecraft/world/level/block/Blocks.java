// Stand-in for Minecraft's Blocks: the vanilla block constants the mod names, with ids, strength, light and tags.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class Blocks {
    private static final String ORES = "c:ores";
    private static final String FLOWERS = "minecraft:flowers";
    private static final String BASE_STONE = "minecraft:base_stone_overworld";

    public static final Block AIR = register("air", new AirBlock(Properties.of().noCollission().air().replaceable()));
    public static final Block CAVE_AIR = register("cave_air", new AirBlock(Properties.of().noCollission().air().replaceable()));
    /**
     * No block here sets requiresCorrectToolForDrops, which Minecraft sets on stone, ores, furnace
     * and lantern; tags are only those listed, so dirt, for one, lacks minecraft:dirt.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)), BASE_STONE);
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3.0F, 6.0F)), BASE_STONE);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().strength(3.5F, 6.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = register("grass_block", new SnowyDirtBlock(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    /**
     * Plain block here; Minecraft's gravel falls.
     */
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().strength(3.0F, 3.0F)), ORES);
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(Properties.of().strength(4.5F, 3.0F)), ORES);
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(Properties.of().strength(4.5F, 3.0F)), ORES);
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(Properties.of().strength(4.5F, 3.0F)), ORES);
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    /**
     * No AXIS property; Minecraft's log is a rotated pillar.
     */
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(Properties.of().strength(2.0F).sound(SoundType.WOOD)), "minecraft:logs");
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(Properties.of().strength(0.2F).sound(SoundType.GRASS).noOcclusion()), "minecraft:leaves");
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_DOOR = register("spruce_door", new DoorBlock(Properties.of().strength(3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()), "c:glass_blocks");
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().strength(0.2F).sound(SoundType.WOOD)));
    public static final Block YELLOW_WOOL = register("yellow_wool", new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL)));
    public static final Block CYAN_WOOL = register("cyan_wool", new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL)));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL)));
    public static final Block BLACK_CARPET = register("black_carpet", new CarpetBlock(Properties.of().strength(0.1F).sound(SoundType.WOOL)));
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().noCollission().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD)));
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().strength(3.5F).sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion()));
    public static final Block FIRE = register("fire", new BaseFireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 15).sound(SoundType.WOOL)));
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 10).sound(SoundType.WOOL)));
    /**
     * Plain block, so it does not hurt entities standing on it as in Minecraft.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F).lightLevel(s -> 3)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Properties.of().strength(3.5F)
            .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0)));
    /**
     * Plain block, so using it opens no crafting menu as Minecraft's does.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block RAIL = register("rail", new RailBlock(Properties.of().noCollission().strength(0.7F).sound(SoundType.METAL)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().replaceable().strength(0.1F).sound(SoundType.SNOW)));
    /**
     * Does not damage touching entities as Minecraft's cactus does.
     */
    public static final Block CACTUS = register("cactus", new Block(Properties.of().strength(0.4F).sound(SoundType.WOOL)) {
        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                net.minecraft.world.phys.shapes.CollisionContext context) {
            return box(1, 0, 1, 15, 15, 15);
        }
    });
    /**
     * Plain block, so it does not slow entities inside it as Minecraft's cobweb does.
     */
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().strength(4.0F)));
    public static final Block SHORT_GRASS = register("short_grass", plant());
    /**
     * One block with no upper and lower half, unlike Minecraft's two-tall plant; none of these
     * plants checks the block below.
     */
    public static final Block TALL_GRASS = register("tall_grass", plant());
    public static final Block FERN = register("fern", plant());
    public static final Block LARGE_FERN = register("large_fern", plant());
    public static final Block DANDELION = register("dandelion", flower(), FLOWERS, "minecraft:small_flowers");
    public static final Block POPPY = register("poppy", flower(), FLOWERS, "minecraft:small_flowers");
    public static final Block AZURE_BLUET = register("azure_bluet", flower(), FLOWERS, "minecraft:small_flowers");
    public static final Block OXEYE_DAISY = register("oxeye_daisy", flower(), FLOWERS, "minecraft:small_flowers");
    public static final Block CORNFLOWER = register("cornflower", flower(), FLOWERS, "minecraft:small_flowers");

    private static Block plant() {
        return new Block(Properties.of().replaceable().noCollission().instabreak().sound(SoundType.GRASS));
    }

    private static Block flower() {
        return new Block(Properties.of().noCollission().instabreak().sound(SoundType.GRASS));
    }

    private static Block register(String name, Block block, String... tags) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
        for (String tag : tags)
            block.tags.add(tag);
        return block;
    }
}
