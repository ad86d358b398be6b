// Stand-in for Minecraft's TicketType: a named kind of chunk-loading ticket with a lifespan.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;

    /**
     * The comparator and timeout are dropped here.
     */
    protected TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    @Override
    public String toString() {
        return name;
    }
}
