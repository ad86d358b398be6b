package dev.nightfall.client;

import net.minecraft.client.model.geom.ModelPart;

/** Exposes a model's head-only parts. */
public interface AnimalHeadPartsAccess {
    /**
     * The dollar prefix keeps the method name from colliding with those of the implementing model
     * class.
     */
    Iterable<ModelPart> nightfall$headParts();
}
