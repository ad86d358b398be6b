// Stand-in for Minecraft's AbstractMinecartContainer: plain state for the members this mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public class AbstractMinecartContainer extends AbstractMinecart implements ContainerEntity {
    private NonNullList<ItemStack> itemStacks = NonNullList.withSize(36, ItemStack.EMPTY);
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    protected AbstractMinecartContainer(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractMinecartContainer(EntityType<?> type, double x, double y, double z, Level level) {
        super(type, level, x, y, z);
    }

    @Override
    public ResourceKey<LootTable> getLootTable() { return lootTable; }

    @Override
    public void setLootTable(ResourceKey<LootTable> lootTable) { this.lootTable = lootTable; }

    @Override
    public long getLootTableSeed() { return lootTableSeed; }

    @Override
    public void setLootTableSeed(long seed) { this.lootTableSeed = seed; }

    @Override
    public NonNullList<ItemStack> getItemStacks() { return itemStacks; }

    @Override
    public void clearItemStacks() { itemStacks = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY); }

    @Override
    public int getContainerSize() { return 27; }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : itemStacks) if (!stack.isEmpty()) return false;
        return true;
    }

    /**
     * No loot table is rolled before a slot is read here, while Minecraft fills the slots from the
     * loot table first.
     */
    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < itemStacks.size() ? itemStacks.get(slot) : ItemStack.EMPTY; }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = current.split(count);
        if (current.isEmpty()) itemStacks.set(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        if (slot >= 0 && slot < itemStacks.size()) itemStacks.set(slot, ItemStack.EMPTY);
        return current;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < itemStacks.size()) itemStacks.set(slot, stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) { return !isRemoved() && player.distanceToSqr(this) < 64.0; }

    @Override
    public void clearContent() { clearItemStacks(); }

    /**
     * Only the loot table and seed are written here, while Minecraft also saves the item stacks.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Reads only the seed here, so the loot table and stacks stay as they were, while
        // Minecraft restores both.
        lootTableSeed = tag.getLong("LootTableSeed");
    }
}
