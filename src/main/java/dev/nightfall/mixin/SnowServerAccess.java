/*
 * Mixin accessor that exposes MinecraftServer's private storageSource, the LevelStorageAccess for
 * the save the server is running, to code that needs the save's directories.
 */
package dev.nightfall.mixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the server's level storage access. */
@Mixin(MinecraftServer.class)
public interface SnowServerAccess {

    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess nightfall$storage();
}
