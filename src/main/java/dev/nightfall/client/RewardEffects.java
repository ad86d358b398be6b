/*
 * Handles reward and slot pollution packets on the client and draws two per-tick visuals. Client
 * setup installs receive and pollution as the payload classes' handlers and registers the bomb's
 * thrown-item renderer. receive records dissolves or starts the night guard's sound. tick counts
 * each dissolve down and rebuilds the ore sight list, which render then outlines. Both static
 * fields are private, so only these methods read or change them.
 */
package dev.nightfall.client;

import dev.nightfall.npc.NightNpc;
import dev.nightfall.pollution.SlotPollution;
import dev.nightfall.pollution.SlotPollutionPayload;
import dev.nightfall.reward.RewardContent;
import dev.nightfall.reward.RewardPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;

/**
 * Client side of RewardPayload (dark-bomb dissolves, the night guard's sound), of the ore sight effect and of the
 * slot pollution mask.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class RewardEffects {
    /** Dissolving entities with their remaining and total ticks. */
    private static final Map<UUID, int[]> dissolving = new HashMap<>();
    /** Ore blocks within 8 blocks of the local player, outlined while it has the ore sight effect. */
    private static long[] oreSight = new long[0];

    private RewardEffects() {
    }

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent e) {
            // enqueueWork runs the handler assignments on the main thread after parallel mod
            // setup; packets arriving after that reach this class.
            e.enqueueWork(() -> {
                RewardPayload.client = RewardEffects::receive;
                SlotPollutionPayload.clientHandler = RewardEffects::pollution;
            });
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
            e.registerEntityRenderer(RewardContent.BOMB.get(), ThrownItemRenderer::new);
        }
    }

    private static void receive(RewardPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // A dissolve starts with remaining and total ticks equal. A repeat for the same entity
        // restarts it, and a count of zero or less is ignored.
        if (p.kind() == RewardPayload.DISSOLVE && p.ticks() > 0) dissolving.put(p.entity(), new int[] {p.ticks(), p.ticks()});
        // The sound plays once for each rendered NightNpc whose UUID matches; if none match,
        // nothing plays.
        if (p.kind() == RewardPayload.NIGHT_GUARD)
            for (Entity entity : mc.level.entitiesForRendering())
                if (entity instanceof NightNpc npc && npc.getUUID().equals(p.entity())) NightGuardSound.play(npc, p.ticks());
    }

    /** Stores the blocked-slot mask where SlotPollution.mask reads it on the client. */
    private static void pollution(SlotPollutionPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.getUUID().equals(p.player())) return;
        // getCompound hands back a new empty tag when the key is absent, so the tag is put back to
        // store it the first time.
        CompoundTag data = mc.player.getPersistentData().getCompound(SlotPollution.KEY);
        data.putLong("Mask", p.mask());
        mc.player.getPersistentData().put(SlotPollution.KEY, data);
    }

    /** How far the entity's dissolve has gone, from above 0 at its start to 1; 0 when not dissolving. */
    public static float dissolve(LivingEntity entity, float partialTick) {
        int[] left = dissolving.get(entity.getUUID());
        if (left == null) return 0f;
        // With 20 total ticks, a fresh entry at partial 0.5 gives 1 - 19.5/20 = 0.025, and 10 left
        // gives 0.525. At 0 left the value passes 1 and is clamped. The 0.001 floor keeps a
        // dissolving entity apart from the 0 returned for none.
        return Math.clamp(1f - (left[0] - partialTick) / left[1], 0.001f, 1f);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // An entry stored with 20 survives 20 decrements down to 0 and is removed on the next
        // tick, when it drops below 0.
        dissolving.values().removeIf(left -> --left[0] < 0);
        Minecraft mc = Minecraft.getInstance();
        // With no player, level or effect, the array is emptied so render skips. Otherwise all 17
        // x 17 x 17 = 4913 positions are scanned each tick, and ores are kept as packed longs.
        oreSight = mc.player == null || mc.level == null || !mc.player.hasEffect(RewardContent.ORE_SIGHT) ? new long[0]
                : BlockPos.betweenClosedStream(mc.player.blockPosition().offset(-8, -8, -8), mc.player.blockPosition().offset(8, 8, 8))
                        .filter(p -> mc.level.getBlockState(p).is(Tags.Blocks.ORES)).mapToLong(BlockPos::asLong).toArray();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        Minecraft mc = Minecraft.getInstance();
        // Outlines are drawn only after entities, and only while the level renderer can show
        // entity outlines.
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES && oreSight.length > 0 && mc.levelRenderer.shouldShowEntityOutlines())
            MineOreVision.outline(e, mc.level, oreSight, state -> state.is(Tags.Blocks.ORES));
    }
}
