// Stand-in for Minecraft's GoalSelector: runs its goals in priority order.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void removeGoal(Goal goal) {
        entries.removeIf(e -> {
            if (e.goal != goal) return false;
            if (e.running) goal.stop();
            return true;
        });
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        entries.removeIf(e -> {
            if (!filter.test(e.goal)) return false;
            if (e.running) e.goal.stop();
            return true;
        });
    }

    public void tick() {
        for (Entry e : new ArrayList<>(entries)) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            } else if (!e.running && e.goal.canUse()) {
                e.running = true;
                e.goal.start();
            }
            if (e.running) e.goal.tick();
        }
    }

    public List<Goal> getRunningGoals() {
        List<Goal> running = new ArrayList<>();
        for (Entry e : entries) if (e.running) running.add(e.goal);
        return running;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
