// Stand-in for Minecraft's Items: the vanilla items this mod names, registered with their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item BLACK_DYE = register("black_dye", new Item(new Item.Properties()));
    public static final Item BLACK_WOOL = register("black_wool", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", new BlockItem(Blocks.COBBLED_DEEPSLATE, new Item.Properties()));
    public static final Item CYAN_WOOL = register("cyan_wool", new BlockItem(Blocks.CYAN_WOOL, new Item.Properties()));
    public static final Item DARK_OAK_PLANKS = register("dark_oak_planks", new BlockItem(Blocks.DARK_OAK_PLANKS, new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item INK_SAC = register("ink_sac", new Item(new Item.Properties()));
    /**
     * A plain Item in this stub, while Minecraft registers the ladder, door, snow block, spruce
     * planks and the black and lime wool as block items that place their block.
     */
    public static final Item LADDER = register("ladder", new Item(new Item.Properties()));
    public static final Item LIME_WOOL = register("lime_wool", new Item(new Item.Properties()));
    public static final Item MINECART = register("minecart", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_PICKAXE = tag(register("netherite_pickaxe", new PickaxeItem(new Item.Properties().durability(2031).fireResistant())), ItemTags.PICKAXES);
    public static final Item OAK_DOOR = register("oak_door", new Item(new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS, new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item RED_WOOL = register("red_wool", new BlockItem(Blocks.RED_WOOL, new Item.Properties()));
    public static final Item SNOW_BLOCK = register("snow_block", new Item(new Item.Properties()));
    public static final Item SPRUCE_PLANKS = register("spruce_planks", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item STONE_PICKAXE = tag(register("stone_pickaxe", new PickaxeItem(new Item.Properties().durability(131))), ItemTags.PICKAXES);
    public static final Item STRUCTURE_BLOCK = register("structure_block", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item TORCH = register("torch", new BlockItem(Blocks.TORCH, new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item WOODEN_AXE = register("wooden_axe", new AxeItem(new Item.Properties().durability(59)));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(16)));
    public static final Item EGG = register("egg", new Item(new Item.Properties().stacksTo(16)));
    public static final Item DANDELION = tag(register("dandelion", new BlockItem(Blocks.DANDELION, new Item.Properties())), ItemTags.FLOWERS);
    public static final Item POPPY = tag(register("poppy", new BlockItem(Blocks.POPPY, new Item.Properties())), ItemTags.FLOWERS);
    public static final Item AZURE_BLUET = tag(register("azure_bluet", new BlockItem(Blocks.AZURE_BLUET, new Item.Properties())), ItemTags.FLOWERS);
    public static final Item OXEYE_DAISY = tag(register("oxeye_daisy", new BlockItem(Blocks.OXEYE_DAISY, new Item.Properties())), ItemTags.FLOWERS);
    public static final Item CORNFLOWER = tag(register("cornflower", new BlockItem(Blocks.CORNFLOWER, new Item.Properties())), ItemTags.FLOWERS);

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }

    /**
     * Tags are attached directly to the item here, while Minecraft fills item tags from data pack
     * tag files when data loads.
     */
    private static Item tag(Item item, TagKey<Item> tag) {
        item.tagSet().add(tag);
        return item;
    }
}
