// Stand-in for NeoForge's ParallelDispatchEvent: setup events whose queued work runs at once here.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // NeoForge runs this after dispatch instead.
        work.run();
        return CompletableFuture.completedFuture(null);
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        return CompletableFuture.completedFuture(work.get());
    }
}
