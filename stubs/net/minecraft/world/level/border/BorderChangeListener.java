// Stand-in for Minecraft's BorderChangeListener: told when a world border changes.
package net.minecraft.world.level.border;

/**
 * Every method except onBorderSizeSet has an empty default here, whereas Minecraft's interface
 * declares them abstract; there is also no callback for a size moving over time.
 */
public interface BorderChangeListener {
    void onBorderSizeSet(WorldBorder border, double size);

    default void onBorderCenterSet(WorldBorder border, double x, double z) {
    }

    default void onBorderSetDamagePerBlock(WorldBorder border, double damage) {
    }

    default void onBorderSetDamageSafeZOne(WorldBorder border, double safeZone) {
    }

    default void onBorderSetWarningTime(WorldBorder border, int time) {
    }

    default void onBorderSetWarningBlocks(WorldBorder border, int blocks) {
    }

    class DelegateBorderChangeListener implements BorderChangeListener, dev.nightfall.mixin.SnowBorderDelegateAccess {
        private final WorldBorder worldBorder;

        public DelegateBorderChangeListener(WorldBorder worldBorder) {
            this.worldBorder = worldBorder;
        }

        @Override
        public void onBorderSizeSet(WorldBorder border, double size) {
            worldBorder.setSize(size);
        }

        @Override
        public void onBorderCenterSet(WorldBorder border, double x, double z) {
            worldBorder.setCenter(x, z);
        }

        @Override
        public void onBorderSetDamagePerBlock(WorldBorder border, double damage) {
            worldBorder.setDamagePerBlock(damage);
        }

        @Override
        public void onBorderSetDamageSafeZOne(WorldBorder border, double safeZone) {
            worldBorder.setDamageSafeZone(safeZone);
        }

        @Override
        public void onBorderSetWarningTime(WorldBorder border, int time) {
            worldBorder.setWarningTime(time);
        }

        @Override
        public void onBorderSetWarningBlocks(WorldBorder border, int blocks) {
            worldBorder.setWarningBlocks(blocks);
        }

        @Override
        public WorldBorder nightfall$target() {
            return worldBorder;
        }
    }
}
