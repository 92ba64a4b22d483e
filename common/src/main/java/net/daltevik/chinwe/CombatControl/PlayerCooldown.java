package net.daltevik.chinwe.CombatControl;

/**
 * One player's cooldown, running for a number of milliseconds from the moment it was made.
 */
public class PlayerCooldown {

	private long endTime;

	public PlayerCooldown(long millis) {
		this.endTime = System.currentTimeMillis() + millis;
	}

	// Milliseconds until the cooldown is over; 0 or less once it is.
	public long getTimeLeft() {
		return endTime - System.currentTimeMillis();
	}

	public boolean isOver() {
		return getTimeLeft() <= 0;
	}

}
