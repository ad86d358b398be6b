// Stand-in for NeoForge's ItemAbilities: the tool actions the mod names.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");

    private ItemAbilities() {
    }
}
