/*
 * Adds two hooks to the mansion piece class. SnowMansion.selectRoom rewrites the template name
 * passed to the constructor before the piece uses it. makeLocation is short-circuited for names
 * that RoomLibrary.custom accepts or that start with nightfall:snow_fittings/, because those names
 * already carry a namespace and are parsed directly.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.SnowMansion;
import dev.nightfall.world.snow.editor.RoomLibrary;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps mansion room templates and resolves custom room and fitting names.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces$WoodlandMansionPiece")
public abstract class SnowRoomTemplateMixin {

    /** Replaces the template name passed to the piece constructor. */
    @ModifyVariable(
            method = "<init>(Lnet/minecraft/world/level/levelgen/structure/templatesystem/"
                    + "StructureTemplateManager;Ljava/lang/String;Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/world/level/block/Rotation;Lnet/minecraft/world/level/block/Mirror;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static String nightfall$room(String original) {
        // argsOnly with ordinal 0 targets the first String parameter, the template name, and
        // running at HEAD replaces it before the constructor body reads it.
        return SnowMansion.selectRoom(original);
    }

    /** Custom rooms and fittings are used as full resource locations. */
    @Inject(method = "makeLocation", at = @At("HEAD"), cancellable = true)
    private static void nightfall$customLocation(String name,
            CallbackInfoReturnable<ResourceLocation> cir) {
        // Any other name falls through to the vanilla makeLocation unchanged.
        if (RoomLibrary.custom(name) || name.startsWith("nightfall:snow_fittings/")) {
            // ResourceLocation.parse throws on malformed ids, so custom room names must be valid
            // namespace:path strings.
            cir.setReturnValue(ResourceLocation.parse(name));
        }
    }
}
