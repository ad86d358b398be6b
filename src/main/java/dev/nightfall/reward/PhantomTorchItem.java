package dev.nightfall.reward;

import net.minecraft.world.item.Item;

/** The phantom torch reward, obtained through the night NPC's trades. */
public final class PhantomTorchItem extends Item {
    /**
     * Default properties: stacks of 64, no durability.
     */
    public PhantomTorchItem() {
        super(new Item.Properties());
    }
}
