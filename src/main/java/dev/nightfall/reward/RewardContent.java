/*
 * Declares the mod's registrations: items, the bomb entity type, the armour material and the ore
 * sight effect through deferred registers, plus resource keys for two enchantments. Enchantments
 * are only keyed here, so their definitions must be present in the registries for lookups such as
 * those in NightTrades to succeed. Every supplier field resolves only after register has attached
 * its deferred register to the mod event bus. register also adds the RewardPayload registration
 * listener to the same bus.
 */
package dev.nightfall.reward;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RewardContent {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "nightfall");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "nightfall");
    private static final DeferredRegister<ArmorMaterial> ARMOR =
            DeferredRegister.create(BuiltInRegistries.ARMOR_MATERIAL, "nightfall");

    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "nightfall");
    /**
     * MobEffect's constructor is protected, so an empty anonymous subclass is used; 0x555866 is
     * the effect colour.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ORE_SIGHT =
            EFFECTS.register("ore_sight",
                    () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x555866) {});

    public static final ResourceKey<Enchantment> RECOVERY = key("dark_recovery");
    public static final ResourceKey<Enchantment> FANG = key("centipede_fang");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT,
                ResourceLocation.fromNamespaceAndPath("nightfall", name));
    }

    /**
     * Protection 6 is defined for the chestplate only, with enchantability 9, iron ingot repair
     * and zero toughness and knockback resistance; the single dyeable leather layer lets the
     * chestplate's dye colour tint it.
     */
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAL = ARMOR.register(
            "black_liquid",
            () -> new ArmorMaterial(Map.of(ArmorItem.Type.CHESTPLATE, 6), 9,
                    SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.of(Items.IRON_INGOT),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("leather"),
                            "", true)), 0, 0));

    public static final Supplier<Item> DARK_BOMB =
            item("dark_bomb", RewardItem.Kind.DARK_BOMB, 64);
    public static final Supplier<Item> BLACK_SPONGE =
            item("black_sponge", RewardItem.Kind.SPONGE, 64);
    /**
     * 240 durability; the dyed colour 0x080808 is applied with its tooltip line hidden.
     */
    public static final Supplier<Item> BLACK_CHESTPLATE = ITEMS.register("black_liquid_chestplate",
            () -> new ArmorItem(MATERIAL, ArmorItem.Type.CHESTPLATE, new Item.Properties()
                    .durability(240)
                    .component(DataComponents.DYED_COLOR,
                            new DyedItemColor(0x080808, false))));
    public static final Supplier<Item> DARK_GIFT =
            item("dark_gift", RewardItem.Kind.GIFT, 64);
    /**
     * NIGHTFALL and CENTIPEDE_SCALE stack to 1; the other RewardItem entries stack to 64.
     */
    public static final Supplier<Item> NIGHTFALL =
            item("nightfall", RewardItem.Kind.NIGHT, 1);
    public static final Supplier<Item> PIT_BOMB =
            item("pit_bomb", RewardItem.Kind.PIT_BOMB, 64);
    public static final Supplier<Item> PHANTOM_TORCH =
            ITEMS.register("phantom_torch", PhantomTorchItem::new);
    public static final Supplier<Item> DARK_IRON =
            item("dark_iron", RewardItem.Kind.IRON, 64);
    public static final Supplier<Item> CENTIPEDE_SCALE =
            item("centipede_scale", RewardItem.Kind.SCALE, 1);

    /**
     * A 0.3125-block cube tracked within 8 chunks and updated every tick, so clients follow the
     * fast straight flight closely.
     */
    public static final Supplier<EntityType<RewardBomb>> BOMB = ENTITIES.register("reward_bomb",
            () -> EntityType.Builder.<RewardBomb>of(RewardBomb::new, MobCategory.MISC)
                    .sized(0.3125f, 0.3125f).clientTrackingRange(8).updateInterval(1)
                    .build("nightfall:reward_bomb"));

    private static Supplier<Item> item(String id, RewardItem.Kind kind, int stack) {
        return ITEMS.register(id, () -> new RewardItem(kind, new Item.Properties().stacksTo(stack)));
    }

    /**
     * Each deferred register must be attached to the mod bus here; until then none of the
     * suppliers above resolve.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        ARMOR.register(bus);
        EFFECTS.register(bus);
        bus.addListener(RewardPayload::register);
    }

    private RewardContent() {
    }
}
