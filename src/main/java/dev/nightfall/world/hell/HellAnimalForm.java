/*
 * Shrinks chickens in Hell to a small fixed box and keeps them from moving or turning. apply runs
 * on join and on every pre-tick: it sizes the chicken, zeroes its movement attributes, holds off
 * its egg timer and records a heading. settled then runs after the tick to restore that heading
 * and drop horizontal motion. Other animals pass the active check but get none of these changes.
 */
package dev.nightfall.world.hell;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Gives chickens in Hell a fixed size and holds them in place. */
@EventBusSubscriber(modid = "nightfall")
public final class HellAnimalForm {
    public static final float SIDE = 0.75f;
    /**
     * Remembers whether the fixed size was last applied, so dimensions are refreshed only when
     * that changes.
     */
    private static final String SIZED = "NightfallHellHeadSized";
    private static final String REST_YAW = "NightfallHellChickenRestYaw";
    /** Modifier id used to stop Hell chickens from moving. */
    private static final ResourceLocation CRAWL = ResourceLocation.fromNamespaceAndPath("nightfall", "hell_chicken_crawl");

    public static boolean active(Entity entity) { return entity instanceof Animal && HellDimension.isHell(entity.level()); }
    /**
     * Width and height are both SIDE, and the eye sits at 1.0, above the top of the 0.75 box.
     */
    public static EntityDimensions dimensions() { return EntityDimensions.fixed(SIDE, SIDE).withEyeHeight(1.0f); }

    @SubscribeEvent public static void size(EntityEvent.Size event) {
        // Outside Hell no size is set here, so the vanilla size is used again after a refresh.
        if (active(event.getEntity()) && event.getEntity() instanceof Chicken)
            event.setNewSize(dimensions());
    }

    @SubscribeEvent public static void join(EntityJoinLevelEvent event) { apply(event.getEntity()); }
    // Re-applied every tick so the form follows animals into and out of Hell.
    @SubscribeEvent public static void tick(EntityTickEvent.Pre event) { apply(event.getEntity()); }

    public static void apply(Entity entity) {
        if (!(entity instanceof Animal animal))
            return;
        boolean enabled = active(animal);
        boolean sized = enabled && animal instanceof Chicken;
        boolean was = animal.getPersistentData().getBoolean(SIZED);
        // Parses as sized != was, or sized with a width more than 0.001 off SIDE. For example, a
        // chicken entering Hell has sized true and was false, so refreshDimensions re-fires the
        // size event; on leaving, the reverse restores the vanilla size.
        if (sized != was || sized && Math.abs(animal.getBbWidth() - SIDE) > 0.001) {
            animal.getPersistentData().putBoolean(SIZED, sized);
            animal.refreshDimensions();
        }
        // Server only. Adding one to eggTime each tick offsets the vanilla countdown, and the
        // clamp holds the timer between 2 and 12001.
        if (animal instanceof Chicken && !animal.level().isClientSide) {
            // Keeps the vanilla egg timer above zero so a Hell chicken never lays a vanilla egg.
            if (enabled)
                ((Chicken) animal).eggTime = Math.clamp(((Chicken) animal).eggTime + 1, 2, 12001);
            // Cancels walking, jumping and stepping.
            modifier(animal, Attributes.MOVEMENT_SPEED, enabled, -1.0);
            // An ADD_MULTIPLIED_TOTAL modifier of -1.0 multiplies the final value by zero, for
            // example speed 0.25 × (1 − 1) = 0. When not enabled, the same calls remove the
            // modifier.
            modifier(animal, Attributes.JUMP_STRENGTH, enabled, -1.0);
            modifier(animal, Attributes.STEP_HEIGHT, enabled, -1.0);
            // The heading is taken once, on the first enabled tick, and cleared on leaving, so a
            // later visit records a fresh one.
            if (enabled && !animal.getPersistentData().contains(REST_YAW))
                animal.getPersistentData().putFloat(REST_YAW, animal.getYRot());
            if (!enabled)
                animal.getPersistentData().remove(REST_YAW);
        }
    }

    // Pins the chicken to its stored heading and stops its horizontal movement after each tick.
    @SubscribeEvent public static void settled(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof Chicken chicken && !chicken.level().isClientSide && active(chicken)) {
            // apply has already stored REST_YAW on join or in this tick's pre-tick, so the value
            // read here is the recorded heading.
            float yaw = chicken.getPersistentData().getFloat(REST_YAW);
            chicken.setYRot(yaw);
            chicken.yBodyRot = yaw;
            chicken.setYHeadRot(yaw);
            chicken.setXRot(0);
            Vec3 motion = chicken.getDeltaMovement();
            // Vertical motion is kept, so the chicken still falls.
            chicken.setDeltaMovement(0, motion.y, 0);
        }
    }
    // Replaces the modifier only when it is missing or has a different amount.
    private static void modifier(Animal animal, Holder<Attribute> attribute, boolean enabled, double amount) {
        AttributeInstance instance = animal.getAttribute(attribute);
        // Entities that lack this attribute are left unchanged.
        if (instance == null)
            return;
        if (enabled) {
            AttributeModifier current = instance.getModifier(CRAWL);
            if (current == null || current.amount() != amount) {
                instance.removeModifier(CRAWL);
                // Transient modifiers are not saved with the entity, which is why apply adds them
                // again after a load.
                instance.addTransientModifier(new AttributeModifier(CRAWL, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else if (!enabled)
            instance.removeModifier(CRAWL);
    }

    private HellAnimalForm() { }
}
