// Stand-in for Minecraft's DefaultAttributes: the attribute sets per entity type, filled by EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static AttributeSupplier fallback;

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        if (type == EntityType.PLAYER) supplier = Player.createAttributes().build();
        else if (type == EntityType.WARDEN) supplier = Warden.createAttributes().build();
        // The farm animals' own health: chicken 4, sheep 8, cow and pig 10.
        else if (type == EntityType.CHICKEN || type == EntityType.SHEEP || type == EntityType.COW || type == EntityType.PIG)
            supplier = net.minecraft.world.entity.animal.Animal.createAnimalAttributes()
                    .add(Attributes.MAX_HEALTH, type == EntityType.CHICKEN ? 4.0 : type == EntityType.SHEEP ? 8.0 : 10.0).build();
        if (supplier != null) {
            SUPPLIERS.put(type, supplier);
            return supplier;
        }
        // A type with no entry falls back to one shared generic mob set here, whereas Minecraft's
        // lookup has no such fallback.
        if (fallback == null) fallback = Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE).build();
        return fallback;
    }
}
