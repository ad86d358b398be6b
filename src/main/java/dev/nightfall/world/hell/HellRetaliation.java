/*
 * Runs a short scripted attack by a hell sheep or cow on a player, entirely on the server. harvest
 * or start stores a state compound in the animal's persistent data. While that compound exists,
 * tick cancels the animal's normal entity tick and calls step instead. step first turns the animal
 * toward the player, then moves it to a point in front of the player's face, strikes once after
 * holding contact, and finally kills the animal through finish. Every start and end is broadcast
 * as a HellRetaliationPayload.
 */
package dev.nightfall.world.hell;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Rare retaliation by hell sheep and cows against the player who harvests them.
 */
@EventBusSubscriber(modid = "nightfall")
public final class HellRetaliation {
    /**
     * A compound under this key holds Target, Ticks, ContactTicks, Hit and DeathTicks. The key
     * being present is what marks a retaliation as running.
     */
    private static final String KEY = "NightfallHellRetaliation";
    /**
     * Set just before finish kills the animal. HellMusicState.death checks it so that these deaths
     * never add to a player's kill count.
     */
    public static final String SELF_DEATH = "NightfallHellRetaliationDeath";
    public static final double SPEED = 1.8d;

    public static boolean active(Animal animal) {
        return animal.getPersistentData().contains(KEY);
    }

    public static void harvest(Animal animal, Player player) {
        if (player instanceof ServerPlayer server
                && HellDimension.isHell(animal.level())
                && !active(animal)
                && animal.getRandom().nextFloat() < 0.25f) {
            start(animal, server);
        }
    }

    public static boolean start(Animal animal, ServerPlayer player) {
        // Returns false without changing anything unless the animal is a living sheep or cow in
        // hell that is not already retaliating, and the player is alive, not a spectator and in
        // the same level.
        if ((!(animal instanceof Sheep) && !(animal instanceof Cow)) || !animal.isAlive() || active(animal)
                || !HellDimension.isHell(animal.level()) || player.level() != animal.level()
                || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Target", player.getUUID());
        tag.putInt("Ticks", 0);
        animal.getPersistentData().put(KEY, tag);
        // Stops pathing and dismounts so that nothing else moves the animal once step takes over.
        animal.getNavigation().stop();
        animal.stopRiding();
        send(animal, player.getUUID(), true);
        return true;
    }

    private static void send(Animal animal, UUID target, boolean active) {
        HellRetaliationPayload packet = new HellRetaliationPayload(
                animal.getId(), animal.getUUID(), target, active);
        PacketDistributor.sendToPlayersTrackingEntity(animal, packet, new CustomPacketPayload[0]);
        // Also send to the target directly, in case it is not among the tracking players.
        ServerPlayer player = animal.getServer().getPlayerList().getPlayer(target);
        if (player != null && player.level() == animal.level()) {
            PacketDistributor.sendToPlayer(player, packet, new CustomPacketPayload[0]);
        }
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Pre event) {
        if (event.getEntity() instanceof Animal animal && !animal.level().isClientSide && active(animal)) {
            // Cancelling the event replaces the animal's whole normal tick for as long as the key
            // exists, so vanilla AI and physics do not run.
            event.setCanceled(true);
            step(animal);
        }
    }

    public static void step(Animal animal) {
        CompoundTag tag = animal.getPersistentData().getCompound(KEY);
        // A compound without a Target is treated as corrupt and removed, which ends the
        // retaliation without any broadcast.
        if (!tag.hasUUID("Target")) {
            animal.getPersistentData().remove(KEY);
            return;
        }
        UUID id = tag.getUUID("Target");
        Player player = animal.level().getPlayerByUUID(id);
        // This is checked before the target checks, so after a hit the animal always dies four
        // ticks later, even if the player has left or died.
        if (tag.getBoolean("Hit") && animal.isAlive()) {
            int death = tag.getInt("DeathTicks") + 1;
            tag.putInt("DeathTicks", death);
            if (death >= 4) {
                finish(animal, id);
            }
            return;
        }
        // On any invalid state the retaliation is cancelled quietly: clients are told it is
        // inactive and the animal survives.
        if (!HellDimension.isHell(animal.level()) || !animal.isAlive() || player == null
                || !player.isAlive() || player.isSpectator() || player.level() != animal.level()) {
            send(animal, id, false);
            animal.getPersistentData().remove(KEY);
            return;
        }

        int ticks = tag.getInt("Ticks") + 1;
        tag.putInt("Ticks", ticks);
        face(animal, player);
        // Ticks 1 to 6 are spent only turning to face the player.
        if (ticks <= 6) {
            return;
        }
        // The attack gives up after tick 44, or when the player is more than 32 blocks away (32
        // squared is 1024). It ends through finish, so the animal dies either way.
        if (ticks > 44 || animal.distanceToSqr(player) > 1024.0d) {
            finish(animal, id);
            return;
        }

        Vec3 approach = faceApproach(animal, player);
        // To start contact, the animal must be within 0.2 blocks of the approach point (0.2
        // squared is 0.04). Once contact has begun, only reach is required. If reach is lost, the
        // code falls through and ContactTicks resets to 0.
        if ((tag.getInt("ContactTicks") > 0 || animal.position().distanceToSqr(approach) <= 0.04d)
                && inReach(animal, player)) {
            int contact = tag.getInt("ContactTicks") + 1;
            tag.putInt("ContactTicks", contact);
            // The hit lands on the sixth consecutive tick in contact.
            if (contact >= 6) {
                tag.putBoolean("Hit", true);
                animal.swing(InteractionHand.MAIN_HAND);
                // nextInt(15) returns 0 to 14, so the damage ranges from 7.5 to 21.5.
                player.hurt(animal.damageSources().mobAttack(animal),
                        7.5f + animal.getRandom().nextInt(15));
            }
            return;
        }

        // Not in contact yet: step toward the attack position in small moves.
        tag.putInt("ContactTicks", 0);
        // The animal makes up to six moves of at most 0.30 blocks each, so it covers at most 1.8
        // blocks per tick. It stops early within 0.05 blocks of the target point (0.05 squared is
        // 0.0025), or when move is blocked and the animal barely changes position.
        for (int step = 0; step < 6; step++) {
            Vec3 remaining = approach.subtract(animal.position());
            if (remaining.lengthSqr() <= 0.0025d) {
                break;
            }
            Vec3 movement = remaining.normalize().scale(Math.min(0.30d, remaining.length()));
            Vec3 before = animal.position();
            animal.move(MoverType.SELF, movement);
            if (animal.position().distanceToSqr(before) < 1.0E-7d) {
                break;
            }
        }
        // Clears velocity so that no motion from these moves carries over.
        animal.setDeltaMovement(Vec3.ZERO);
    }

    /** A point 1.35 blocks in front of the player's eyes, lowered by the animal's eye height. */
    public static Vec3 faceApproach(Animal animal, Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0d, look.z);
        // When the player looks almost straight up or down, the horizontal look vector is close to
        // zero, so +Z is used instead to avoid normalizing a zero vector. For example, a player
        // looking along +X with eyes at y 65.6 gives the point 1.35 blocks along +X at y 65.6
        // minus the animal's eye height.
        if (horizontal.lengthSqr() < 1.0E-6d) {
            horizontal = new Vec3(0d, 0d, 1d);
        }
        return player.getEyePosition()
                .add(horizontal.normalize().scale(1.35d))
                .add(0d, -animal.getEyeHeight(), 0d);
    }

    public static void face(Animal animal, Player player) {
        Vec3 offset = player.getEyePosition().subtract(animal.getEyePosition());
        // Yaw uses Minecraft's convention, atan2(-x, z) in degrees. Head and body turn at most 60
        // degrees per tick, while pitch is set immediately.
        float yaw = (float) (Mth.atan2(-offset.x, offset.z) * 180.0d / Math.PI);
        animal.setYHeadRot(Mth.approachDegrees(animal.yHeadRot, yaw, 60.0f));
        animal.setYRot(Mth.approachDegrees(animal.getYRot(), yaw, 60.0f));
        animal.yBodyRot = animal.getYRot();
        animal.setXRot((float) (-Mth.atan2(offset.y,
                Math.sqrt(offset.x * offset.x + offset.z * offset.z)) * 180.0d / Math.PI));
    }

    /**
     * Server-evaluated attack reach: eyes within 1.7 blocks of each other and no colliding block
     * between them.
     */
    public static boolean inReach(Animal animal, Player player) {
        // Compared squared, so the limit is 2.89.
        if (animal.getEyePosition().distanceToSqr(player.getEyePosition()) > 1.7d * 1.7d) {
            return false;
        }
        Vec3 from = animal.getEyePosition();
        Vec3 to = player.getEyePosition();
        // The ray between the two eye positions stops only at blocks that have collision, and
        // fluids are ignored. MISS means nothing blocks the path.
        return animal.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, animal)).getType() == HitResult.Type.MISS;
    }

    private static void finish(Animal animal, UUID target) {
        send(animal, target, false);
        animal.getPersistentData().remove(KEY);
        // The flag must be set before the kill so that death listeners already see it when the
        // death event fires.
        animal.getPersistentData().putBoolean(SELF_DEATH, true);
        animal.hurt(animal.damageSources().genericKill(), Float.MAX_VALUE);
    }

    private HellRetaliation() {
    }
}
