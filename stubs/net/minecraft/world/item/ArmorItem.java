// Stand-in for Minecraft's ArmorItem: an item with an armor material and slot type, put on by using it.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    /** Right-click puts the held armor on, swapping with what is worn in its slot. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        // Unlike Minecraft, worn armor with the binding curse is swapped off here too.
        if (ItemStack.matches(held, worn)) return net.minecraft.world.InteractionResultHolder.fail(held);
        player.setItemSlot(getEquipmentSlot(), held.copy());
        return net.minecraft.world.InteractionResultHolder.sidedSuccess(worn.isEmpty() ? ItemStack.EMPTY : worn.copy(), level.isClientSide());
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots"),
        BODY(EquipmentSlot.BODY, "body");

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot, String name) {
            this.slot = slot;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }
    }
}
