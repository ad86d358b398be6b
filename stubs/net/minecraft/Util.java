// Stand-in for Minecraft's Util: the background executor, which here runs each task at once on the caller.
package net.minecraft;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class Util {
    private static final ExecutorService BACKGROUND = new AbstractExecutorService() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }

        // Shutdown has no effect here: tasks still run afterwards, where a standard
        // ExecutorService rejects them.
        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return List.of();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    };

    private Util() {
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
