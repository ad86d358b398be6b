// Stand-in for Minecraft's MapItemSavedData: a map's 128x128 colours and its markers.
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final byte scale;
    public byte[] colors = new byte[16384];
    public final boolean locked;
    final Map<String, MapDecoration> decorations = new LinkedHashMap<>();
    private final java.util.List<Player> carriedBy = new java.util.ArrayList<>();

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking,
            boolean locked, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.locked = locked;
        this.dimension = dimension;
    }

    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
            boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) Math.floor((x + 64.0) / size) * size + size / 2 - 64;
        int cz = (int) Math.floor((z + 64.0) / size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, false, dimension);
    }

    public void setColor(int x, int z, byte color) {
        if (x < 0 || x >= 128 || z < 0 || z >= 128) return;
        if (colors[x + z * 128] != color) {
            colors[x + z * 128] = color;
            setDirty();
        }
    }

    public void addDecoration(Holder<MapDecorationType> type, LevelAccessor level, String id, double x, double z,
            double rotation, Component name) {
        int f = 1 << scale;
        float rx = (float) (x - centerX) / f;
        float rz = (float) (z - centerZ) / f;
        // Markers beyond the map's edge are clamped to it here and keep their type, whereas
        // Minecraft switches to off-map marker types or drops the marker.
        byte bx = (byte) (int) Math.max(-128, Math.min(127, rx * 2.0F + 0.5));
        byte bz = (byte) (int) Math.max(-128, Math.min(127, rz * 2.0F + 0.5));
        byte rot = (byte) (int) (((rotation < 0.0 ? rotation - 8.0 : rotation + 8.0) * 16.0 / 360.0));
        decorations.put(id, new MapDecoration(type, bx, bz, rot, Optional.ofNullable(name)));
        setDirty();
    }

    /**
     * This only records the player, whereas Minecraft's version also refreshes the markers for
     * carriers and item frames.
     */
    public void tickCarriedBy(Player player, ItemStack stack) {
        if (!carriedBy.contains(player)) carriedBy.add(player);
    }

    public void removeDecoration(String id) {
        if (decorations.remove(id) != null) setDirty();
    }

    public Iterable<MapDecoration> getDecorations() {
        return decorations.values();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putByte("scale", scale);
        tag.putByteArray("colors", colors);
        return tag;
    }
}
