/*
 * Turns per-tick speed into a moving flag: above 0.005 blocks per tick sets it, and two slower
 * ticks in a row clear it.
 */
package dev.nightfall.monster.centipede;

public final class CentipedeAudioMotion {
	private int idle;
	private boolean moving;

	public boolean moving() {
		return moving;
	}

	public void update(boolean activeClient, double blocksPerTick) {
		// An inactive client, or a jump of more than 1.5 blocks in one tick, stops at once and
		// resets the idle count.
		if (!activeClient || blocksPerTick > 1.5) {
			moving = false;
			idle = 0;
		} else if (blocksPerTick > 0.005) {
			moving = true;
			idle = 0;
		} else if (++idle >= 2) {
			moving = false;
		}
	}
}
