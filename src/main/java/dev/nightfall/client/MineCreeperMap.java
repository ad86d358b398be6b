/*
 * Collects the creeper ghosts near the player on the player's own floor and draws each one as a
 * small red square on a mine map held in either hand. visible() filters the entities the client
 * level is rendering. render() receives a map's id and data and draws only when that map matches a
 * held mine map and is not in an item frame. Each ghost's world X and Z become map pixels by
 * adding 64, and any ghost that lands outside the 128-pixel map is skipped.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.monster.creeperghost.CreeperGhost;
import dev.nightfall.world.mine.MineCreeperEncounter;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineMap;
import dev.nightfall.world.mine.MineMapItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/** Marks nearby creeper ghosts on the player's own floor as red dots on a held mine map. */
public final class MineCreeperMap {
    /**
     * Every dot vertex samples this texture at its centre (0.5, 0.5) and is tinted by the vertex
     * colour.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/head_white.png");

    /**
     * Returns an empty list outside the mine dimension, when the player is dead or spectating, or
     * when no level or player exists; otherwise returns the matching ghosts in the order the level
     * yields them.
     */
    public static List<CreeperGhost> visible() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !mc.player.isAlive() || mc.player.isSpectator() || !MineDimension.isMine(mc.level))
            return List.of();
        List<CreeperGhost> result = new ArrayList<>();
        // A ghost is kept only if MineMap.floor gives it the same value as the player, with the
        // same second argument on both sides.
        int floor = MineMap.floor(mc.player.getY(), -1);
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof CreeperGhost g && g.isAlive() && !g.isRemoved() && g.distanceToSqr(mc.player) <= 900
                    && MineMap.floor(g.getY(), -1) == floor) {
                result.add(g);
                // The size is checked right after adding, so the list stops growing at CAP
                // entries.
                if (result.size() == MineCreeperEncounter.CAP) break;
            }
        return result;
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, MapId id, MapItemSavedData data, boolean frame, int light) {
        Minecraft mc = Minecraft.getInstance();
        // A map in an item frame, or one not from the mine dimension, gets no dots.
        if (frame || mc.player == null || !data.dimension.equals(MineDimension.KEY)) return;
        boolean owned = false;
        // The map counts as the player's own if either hand holds a mine map item whose map id
        // equals the one being drawn.
        for (ItemStack stack : List.of(mc.player.getMainHandItem(), mc.player.getOffhandItem()))
            if (stack.getItem() instanceof MineMapItem && id.equals(stack.get(DataComponents.MAP_ID))) owned = true;
        if (!owned) return;
        var dots = visible();
        if (dots.isEmpty()) return;
        VertexConsumer out = buffers.getBuffer(RenderType.text(WHITE));
        for (CreeperGhost g : dots) {
            // Example: a ghost at X = -10, Z = 20 lands on map pixel (54, 84); r = 1 makes the dot
            // a 2 by 2 pixel square.
            float x = 64 + (float)g.getX(), y = 64 + (float)g.getZ(), r = 1f;
            if (x < 0 || x > 128 || y < 0 || y > 128) continue;
            // Four corners of one quad at a small fixed depth, all opaque red and at full
            // brightness so the dot ignores world lighting.
            out.addVertex(pose.last().pose(), x - r, y + r, -0.06f).setColor(0xFFFF1515).setUv(.5f, .5f).setLight(LightTexture.FULL_BRIGHT);
            out.addVertex(pose.last().pose(), x + r, y + r, -0.06f).setColor(0xFFFF1515).setUv(.5f, .5f).setLight(LightTexture.FULL_BRIGHT);
            out.addVertex(pose.last().pose(), x + r, y - r, -0.06f).setColor(0xFFFF1515).setUv(.5f, .5f).setLight(LightTexture.FULL_BRIGHT);
            out.addVertex(pose.last().pose(), x - r, y - r, -0.06f).setColor(0xFFFF1515).setUv(.5f, .5f).setLight(LightTexture.FULL_BRIGHT);
        }
    }

    private MineCreeperMap() {}
}
