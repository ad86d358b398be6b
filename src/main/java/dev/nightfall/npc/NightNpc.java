/*
 * A persistent, server-driven mob that is also a merchant, with its face expression, gaze target
 * and subtitle kept in synched entity data so clients can draw them. On each server tick, gazeTick
 * alternates between watching a random visible player within 12 blocks and resting, then
 * NightNpcDirector.actorTick runs. Speaking sets the expression, focuses the speaker for 60 ticks,
 * and either stores a timed subtitle or sends a chat line for story speech. Main-hand clicks are
 * passed to the shared social object under a 10-tick cooldown. Completed trades reset the offer's
 * uses and raise the saved favor by 5.
 */
package dev.nightfall.npc;

import dev.nightfall.reward.NightTrades;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class NightNpc extends PathfinderMob implements Merchant {
    public enum Expression {
        OPEN,
        SQUINT,
        LOWER,
        UPPER
    }

    /**
     * Holds the Expression ordinal; both readers clamp it to 0..3, so an out-of-range value shows
     * as the nearest valid expression.
     */
    private static final EntityDataAccessor<Integer> FACE =
            SynchedEntityData.defineId(NightNpc.class, EntityDataSerializers.INT);

    private static final String[] LINES = {
            "npc.nightfall.night.line.0",
            "npc.nightfall.night.line.1",
            "npc.nightfall.night.line.2",
            "npc.nightfall.night.line.3"
    };

    /**
     * Entity id of the watched player, or -1 when nothing is being watched (the value defined at
     * registration).
     */
    private static final EntityDataAccessor<Integer> GAZE =
            SynchedEntityData.defineId(NightNpc.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Component> SUBTITLE =
            SynchedEntityData.defineId(NightNpc.class, EntityDataSerializers.COMPONENT);
    /**
     * Game time when the current non-story subtitle was set, or -1 before any; read with
     * SUBTITLE_TICKS, which is 5 seconds at 20 ticks per second.
     */
    private static final EntityDataAccessor<Long> SUBTITLE_START =
            SynchedEntityData.defineId(NightNpc.class, EntityDataSerializers.LONG);
    public static final int SUBTITLE_TICKS = 100;

    public Component subtitle() {
        return entityData.get(SUBTITLE);
    }

    public long subtitleStart() {
        return entityData.get(SUBTITLE_START);
    }
    /**
     * Shares this entity and also holds the trading player for the Merchant methods below.
     */
    public final NightNpcSocial social = new NightNpcSocial(this);
    /**
     * Null until getOffers first builds it, because building needs registryAccess.
     */
    private MerchantOffers offers;
    private int line;
    /**
     * Ticks left before another interaction is handled; set only on the server.
     */
    private int cooldown;
    /**
     * gazeAge counts ticks since the last focus, gazeRemaining is the watch budget, and gazeRest
     * is the wait before searching for a new player.
     */
    private int gazeAge;
    private int gazeRemaining;
    private int gazeRest;

    public int gazeTargetId() {
        return entityData.get(GAZE);
    }

    /**
     * Resets the age so the 8-tick delay before head tracking starts again; visibility is not
     * checked here, because the next gazeTick drops a target that cannot be seen.
     */
    public void focus(Player player, int duration) {
        entityData.set(GAZE, player.getId());
        gazeAge = 0;
        gazeRemaining = duration;
    }

    /**
     * Becomes true at the same age at which gazeTick switches from holding the head still to
     * tracking the player.
     */
    public boolean headFollowing() {
        return gazeTargetId() != -1 && gazeAge >= 8;
    }

    private void gazeTick() {
        var level = level();
        if (gazeTargetId() != -1) {
            // The conditions short-circuit, so gazeRemaining drops only while the player is valid;
            // with a duration of 60 it reads 60 down to 0 and ends the gaze on the 61st valid
            // tick. 144 is 12 blocks squared.
            if (!(level.getEntity(gazeTargetId()) instanceof Player player)
                    || !player.isAlive() || player.isSpectator()
                    || distanceToSqr(player) > 144.0
                    || !hasLineOfSight(player)
                    || gazeRemaining-- <= 0) {
                entityData.set(GAZE, -1);
                // After a gaze ends, rests 30 to 80 ticks before looking for someone new.
                gazeRest = 30 + random.nextInt(51);
            } else if (gazeAge++ >= 8) {
                getLookControl().setLookAt(player, 6.0F, 4.0F);
            } else {
                // Looks at a point one block ahead along the current head rotation, which keeps
                // the head where it already points.
                Vec3 direction = Vec3.directionFromRotation(getXRot(), getYHeadRot());
                getLookControl().setLookAt(getEyePosition().add(direction));
            }
        } else if (gazeRest-- <= 0) {
            // The box reaches 12 blocks along each axis, and the squared-distance filter then
            // removes players in the box corners who are farther away.
            var players = level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(12.0), player ->
                    player.isAlive() && !player.isSpectator()
                            && distanceToSqr(player) <= 144.0 && hasLineOfSight(player));
            if (!players.isEmpty()) {
                // Picks one candidate at random and watches them for 40 to 100 ticks.
                focus(players.get(random.nextInt(players.size())), 40 + random.nextInt(61));
            } else {
                // Nobody visible, so searches again in 20 ticks.
                gazeRest = 20;
            }
        }
    }

    public NightNpc(EntityType<? extends NightNpc> type, Level level) {
        super(type, level);
        // Marks the mob as never despawning naturally.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.SCALE, 0.9)
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        // Floating is the only goal registered here; no wandering or targeting goals are added.
        goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FACE, 0);
        builder.define(GAZE, -1);
        builder.define(SUBTITLE, Component.empty());
        builder.define(SUBTITLE_START, -1L);
    }

    public Expression expression() {
        return Expression.values()[Math.clamp(entityData.get(FACE), 0, 3)];
    }

    public void expression(Expression value) {
        entityData.set(FACE, value.ordinal());
    }

    public void speak(Player player, Expression face, Component message) {
        speak(player, face, message, false);
    }

    public void speak(Player player, Expression face, Component message, boolean story) {
        expression(face);
        focus(player, 60);
        if (story) {
            // Story lines go to chat for this one player with a "<night> " prefix, and the
            // subtitle is cleared so an older one stops showing.
            entityData.set(SUBTITLE, Component.empty());
            player.sendSystemMessage(Component.literal("<night> ").append(message));
        } else {
            // Stores a copy together with the current game time, so readers can work out how long
            // ago the subtitle started.
            entityData.set(SUBTITLE, message.copy());
            entityData.set(SUBTITLE_START, level().getGameTime());
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Interaction fires once for each hand, so passing the off hand keeps a single click from
        // being handled twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        // A click during the cooldown still returns the sided success below, so it is claimed but
        // does nothing.
        if (!level().isClientSide && cooldown == 0) {
            if (player instanceof ServerPlayer serverPlayer) {
                social.interact(serverPlayer);
            }
            cooldown = 10;
        }

        // Gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down on both sides, but only the server ever sets it above zero.
        if (cooldown > 0) {
            cooldown--;
        }
        // Gaze choice and director behaviour run only on the server; clients see their results
        // through the synched data.
        if (!level().isClientSide) {
            gazeTick();
            NightNpcDirector.actorTick(this);
        }
    }

    @Override
    public void setTradingPlayer(Player player) {
        social.trader = player;
    }

    @Override
    public Player getTradingPlayer() {
        return social.trader;
    }

    @Override
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = NightTrades.create(registryAccess());
        }
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Resetting uses after every trade means no offer ever locks.
        offer.resetUses();
        if (!level().isClientSide) {
            var state = NightNpcState.get(getServer());
            // Each completed trade adds 5 favor through the state's setter, then notifies the
            // director.
            state.favor(state.favor + 5);
            NightNpcDirector.touch(this);
        }
    }

    @Override
    public void notifyTradeUpdated(ItemStack item) {
    }

    /**
     * There is no villager experience, so the XP override is ignored and no progress bar is shown.
     */
    @Override
    public int getVillagerXp() {
        return 0;
    }

    @Override
    public void overrideXp(int value) {
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean isClientSide() {
        return level().isClientSide;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Immune to every damage source except those tagged as bypassing invulnerability.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("NightExpression", expression().ordinal());
        // Only the expression and line index are saved here; gaze, subtitle and cooldown start
        // fresh after a load.
        tag.putInt("NightLine", line);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        var scale = getAttribute(Attributes.SCALE);
        // A saved base scale of 0.8, compared with a small tolerance for floating-point error, is
        // raised to the 0.9 that attributes() now sets.
        if (scale != null && Math.abs(scale.getBaseValue() - 0.8) < 1.0E-4) {
            scale.setBaseValue(0.9);
        }
        // A missing or corrupt value clamps into 0..3; a missing tag reads as 0, which is OPEN.
        expression(Expression.values()[Math.clamp(tag.getInt("NightExpression"), 0, 3)]);
        // A negative saved index becomes 0.
        line = Math.max(0, tag.getInt("NightLine"));
    }
}
