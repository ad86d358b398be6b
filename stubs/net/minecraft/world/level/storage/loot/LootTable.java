// Stand-in for Minecraft's LootTable: a registered loot table (rolling loot is not modelled).
package net.minecraft.world.level.storage.loot;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
