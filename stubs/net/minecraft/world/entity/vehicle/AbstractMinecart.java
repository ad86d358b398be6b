// Stand-in for Minecraft's AbstractMinecart: plain state for the members this mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class AbstractMinecart extends VehicleEntity {
    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
        this(type, level);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    protected Item getDropItem() { return Items.MINECART; }

    @Override
    public void destroy(DamageSource source) {
        super.destroy(source);
        // Always drops the item here, while Minecraft skips the drop when the doEntityDrops game
        // rule is off.
        spawnAtLocation(new ItemStack(getDropItem()));
    }

    @Override
    public boolean isPushable() { return true; }
}
