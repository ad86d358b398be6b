// Stand-in for Minecraft's Brain: plain memories, no behaviours.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private long time;

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // A memory type that was never set gives empty here, where the game's brain throws for a
        // type it was not built with.
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (value == null) eraseMemory(type);
        else {
            memories.put(type, value);
            expiries.remove(type);
        }
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ttl) {
        setMemory(type, value);
        if (value != null) expiries.put(type, time + ttl);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
        expiries.remove(type);
    }

    public void stopAll(ServerLevel level, E entity) {
    }

    public void tick(ServerLevel level, E entity) {
        time++;
        expiries.entrySet().removeIf(e -> {
            if (e.getValue() > time) return false;
            memories.remove(e.getKey());
            return true;
        });
    }
}
