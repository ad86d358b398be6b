// Stand-in for Minecraft's VibrationSystem: a listener's pending vibration, delivered after its travel time.
package net.minecraft.world.level.gameevent.vibrations;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

public interface VibrationSystem {
    record VibrationInfo(Holder<GameEvent> gameEvent, float distance, Vec3 pos, Entity entity, Entity projectileOwner) {
    }

    final class Data {
        private VibrationInfo currentVibration;
        /**
         * Nothing here sets the travel time, so it stays 0 and a pending vibration is delivered on
         * the next server tick; Minecraft's Data also has a setter that delays delivery.
         */
        private int travelTimeInTicks;

        public VibrationInfo getCurrentVibration() {
            return currentVibration;
        }

        public void setCurrentVibration(VibrationInfo vibration) {
            this.currentVibration = vibration;
        }

        public int getTravelTimeInTicks() {
            return travelTimeInTicks;
        }

        public void decrementTravelTime() {
            travelTimeInTicks = Math.max(0, travelTimeInTicks - 1);
        }
    }

    interface User {
        int getListenerRadius();

        PositionSource getPositionSource();

        boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, GameEvent.Context context);

        void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, Entity source, Entity owner,
                float distance);

        default boolean requiresAdjacentChunksToBeTicking() {
            return false;
        }

        default int calculateTravelTimeInTicks(float distance) {
            return (int) Math.floor(distance);
        }

        default void onDataChanged() {
        }
    }

    interface Ticker {
        static void tick(Level level, Data data, User user) {
            if (!(level instanceof ServerLevel server)) return;
            VibrationInfo vibration = data.getCurrentVibration();
            if (vibration == null) return;
            data.decrementTravelTime();
            if (data.getTravelTimeInTicks() > 0) return;
            data.setCurrentVibration(null);
            user.onReceiveVibration(server, BlockPos.containing(vibration.pos().x, vibration.pos().y, vibration.pos().z),
                    vibration.gameEvent(), vibration.entity(), vibration.projectileOwner(), vibration.distance());
            user.onDataChanged();
        }
    }
}
