// Stand-in for Minecraft's LivingEntity: plain state for the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain = new Brain<>();
    private float health;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    public int hurtTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected boolean dead;
    private LivingEntity lastHurtByMob;
    private Optional<BlockPos> sleepingPos = Optional.empty();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes
    public AttributeMap getAttributes() { return attributes; }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F; }

    @Override
    public float maxUpStep() { return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F; }

    @Override
    protected double getDefaultGravity() { return attributes != null && attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08; }

    // ---- health
    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    /**
     * With no max-health attribute in the map this returns 20, whereas the game reads the
     * attribute directly and throws if it is missing.
     */
    public float getMaxHealth() { return attributes.hasAttribute(Attributes.MAX_HEALTH) ? (float) getAttributeValue(Attributes.MAX_HEALTH) : 20.0F; }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        hurtTime = 10;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        if (damage > 0) setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage));
        SoundEvent sound = isDeadOrDying() ? getDeathSound() : getHurtSound(source);
        if (sound != null) playSound(sound, 1.0F, 1.0F);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * The entity is removed as soon as it dies and drops no experience, whereas the game keeps the
     * body for a short death animation before removal and drops experience too.
     */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (!level().isClientSide) {
            if (shouldDropLoot()) dropAllDeathLoot(source);
            remove(RemovalReason.KILLED);
        }
    }

    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        dropCustomDeathLoot(source, drops);
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByMob instanceof Player));
        if (!event.isCanceled()) for (ItemEntity drop : event.getDrops()) level().addFreshEntity(drop);
    }

    protected void dropCustomDeathLoot(DamageSource source, List<ItemEntity> drops) {
    }

    protected boolean shouldDropLoot() { return true; }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    public LivingEntity getKillCredit() { return lastHurtByMob; }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    protected SoundEvent getDeathSound() { return null; }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    public boolean doHurtTarget(Entity target) { return false; }

    public boolean isBaby() { return false; }

    public boolean isSleeping() { return sleepingPos.isPresent(); }

    public Optional<BlockPos> getSleepingPos() { return sleepingPos; }

    public void setSleepingPos(BlockPos pos) { sleepingPos = Optional.of(pos); }

    public void clearSleepingPos() { sleepingPos = Optional.empty(); }

    public void stopSleeping() { clearSleepingPos(); }

    /** A ray from eye to eye, within 128 blocks, that no block with a collision shape stops. */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) return false;
        Vec3 from = getEyePosition(), to = entity.getEyePosition();
        return from.distanceToSqr(to) < 128 * 128 && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean onClimbable() { return false; }

    // ---- effects
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /**
     * A higher amplifier, or an equal one with a longer duration, replaces the old instance
     * outright, and anything else is refused. The game instead merges into the old instance,
     * keeping a weaker but longer one hidden, and applies the effect's attribute modifiers, which
     * this stub does not.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration()) {
            activeEffects.put(effect.getEffect().value(), effect);
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public java.util.Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        activeEffects.values().removeIf(effect -> !effect.tick(this, () -> { }));
    }

    // ---- equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public Iterable<ItemStack> getAllSlots() {
        java.util.ArrayList<ItemStack> all = new java.util.ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) all.add(getItemBySlot(slot));
        return all;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    // ---- movement
    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    public void setXxa(float xxa) { this.xxa = xxa; }

    public void setZza(float zza) { this.zza = zza; }

    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
    }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Override
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }

    @Override
    public boolean canBeCollidedWith() { return false; }

    protected void doPush(Entity entity) { entity.push(this); }

    public Brain<?> getBrain() { return brain; }

    /**
     * Input is always normalized and the horizontal motion is overwritten with input times speed,
     * so an input of (0, 0, 0.5) moves at full speed. The game normalizes only when the length
     * exceeds 1 and adds the result to the existing motion. Damping here is a fixed 0.6 sideways
     * and 0.98 vertically, with vertical motion zeroed on ground, rather than depending on the
     * block below.
     */
    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        if (input.lengthSqr() > 1.0E-7) {
            input = input.normalize();
            double yaw = Math.toRadians(getYRot());
            double sx = input.x * Math.cos(yaw) - input.z * Math.sin(yaw);
            double sz = input.z * Math.cos(yaw) + input.x * Math.sin(yaw);
            motion = new Vec3(sx * speed, motion.y, sz * speed);
        }
        if (!isNoGravity()) motion = motion.add(0, -getGravity(), 0);
        move(MoverType.SELF, motion);
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * 0.6, onGround() ? 0 : after.y * 0.98, after.z * 0.6);
    }

    public void aiStep() {
        if (!isImmobile()) travel(new Vec3(xxa, yya, zza));
    }

    protected boolean isImmobile() { return isDeadOrDying(); }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        tickEffects();
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
