package mivavia.com.balochiworld.main;

/**
 * Time and progress conversions for the player's labels and seek bar.
 */
public class Utilities {
	/** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
	public String milliSecondsToTimer(long milliseconds) {
		long seconds = milliseconds / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format("%d:%02d", minutes, seconds % 60);
	}

	/** Position as a percentage (0 to 100) of the total; 0 when the total is 0. */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** A 0 to 100 progress back to milliseconds within totalDuration. */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
