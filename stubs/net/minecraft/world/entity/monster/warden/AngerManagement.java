// Stand-in for Minecraft's AngerManagement: anger per entity, by UUID.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class AngerManagement {
    /**
     * Anger never decays here; Minecraft lowers each entry every tick and drops it at zero.
     */
    private final Map<UUID, Integer> anger = new HashMap<>();

    public int increaseAnger(Entity entity, int amount) {
        return anger.merge(entity.getUUID(), amount, (a, b) -> Math.min(150, a + b));
    }

    public void clearAnger(Entity entity) { anger.remove(entity.getUUID()); }

    public int getActiveAnger(Entity entity) {
        return entity == null ? anger.values().stream().mapToInt(Integer::intValue).max().orElse(0)
                : anger.getOrDefault(entity.getUUID(), 0);
    }

    Map<UUID, Integer> entries() { return anger; }
}
