// Stand-in for NeoForge's EventHooks: posts the game events the mod triggers itself.
package net.neoforged.neoforge.event;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class EventHooks {
    private EventHooks() {
    }

    public static boolean onExplosionStart(Level level, Explosion explosion) {
        return NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion)).isCanceled();
    }
}
