package dev.nightfall.world.mine;

/** Queue entry for the room route search, ordered by route cost. */
record RoomEntry(int room, double cost) {}
