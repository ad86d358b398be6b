// Stand-in for Minecraft's ItemStack: an item, a count, damage and a data component map.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private static final List<ItemStack> SNAPSHOTS = new ArrayList<>();

    private final Item item;
    private int count;
    /**
     * Damage and enchantments live in fields, not in the component map as in Minecraft. So get
     * with the damage or enchantments component finds nothing unless it was set separately.
     */
    private int damage;
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.defaultComponents());
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max)
            setCount(max);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild)
            shrink(amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        copy.damage = damage;
        copy.enchantments = enchantments;
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        // Looks only at tags added to the item's tagSet; Minecraft reads the tags bound to the
        // item's registry holder.
        return getItem().tagSet().contains(tag);
    }

    public int getMaxStackSize() {
        // Read from the item alone; Minecraft reads the stack's max stack size component, which a
        // stack can override.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.clamp(damage, 0, Math.max(0, getMaxDamage()));
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player player && player.getAbilities().instabuild)
            return;
        // Damage is added unreduced and on either side. Minecraft applies durability enchantments
        // first, acts only on the server, and notifies the entity when the item breaks.
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public boolean canPerformAction(net.neoforged.neoforge.common.ItemAbility ability) {
        return getItem().canPerformAction(this, ability);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return enchantments.getLevel(enchantment);
    }

    public int getBurnTime(RecipeType<?> recipeType) {
        return getItem().getBurnTime(this, recipeType);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchantments);
        mutable.upgrade(enchantment, level);
        enchantments = mutable.toImmutable();
    }

    public boolean isEnchanted() {
        return !is(Items.ENCHANTED_BOOK) && !enchantments.isEmpty();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem()))
            return false;
        if (a.isEmpty() && b.isEmpty())
            return true;
        return a.damage == b.damage && a.enchantments.equals(b.enchantments) && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // Saves id, count, damage and custom data; the other components and enchantments are kept in
    // an in-memory snapshot table the tag points at, since the stand-in has no component codecs.
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty())
            throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = prefix instanceof CompoundTag compound ? compound : new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (damage > 0)
            tag.putInt("damage", damage);
        CustomData custom = get(DataComponents.CUSTOM_DATA);
        if (custom != null && !custom.isEmpty())
            tag.put("custom_data", custom.copyTag());
        if (!components.equals(item.defaultComponents()) || !enchantments.isEmpty()) {
            synchronized (SNAPSHOTS) {
                tag.putInt("components_snapshot", SNAPSHOTS.size());
                SNAPSHOTS.add(copy());
            }
        }
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id"))
            return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        stack.damage = tag.getInt("damage");
        if (tag.contains("components_snapshot")) {
            ItemStack snapshot;
            synchronized (SNAPSHOTS) {
                snapshot = SNAPSHOTS.get(tag.getInt("components_snapshot"));
            }
            stack.components.clear();
            stack.components.putAll(snapshot.components);
            stack.enchantments = snapshot.enchantments;
        }
        if (tag.contains("custom_data"))
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("custom_data")));
        else
            stack.remove(DataComponents.CUSTOM_DATA);
        return stack;
    }
}
