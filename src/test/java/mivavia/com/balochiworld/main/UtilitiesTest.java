/*
 * Plain JUnit checks of Utilities at its edges. 3599999 ms is the last value without hours, since
 * seconds are truncated, and 3725000 ms is 1 h 2 min 5 s. A zero total gives 0 instead of dividing
 * by zero. progressToTimer multiplies in long, so 100 × 3600000 does not overflow int.
 */
package mivavia.com.balochiworld.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
	private final Utilities utils = new Utilities();

	@Test
	public void timerShowsMinutesAndSecondsAndHoursFromOneHourOn() {
		assertEquals("0:00", utils.milliSecondsToTimer(0));
		assertEquals("59:59", utils.milliSecondsToTimer(3599999));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
	}

	@Test
	public void progressIsZeroWithoutATotalAndMapsBackToTime() {
		assertEquals(0, utils.getProgressPercentage(0, 0));
		assertEquals(100, utils.getProgressPercentage(60000, 60000));
		assertEquals(45000, utils.progressToTimer(75, 60000));
		assertEquals(3600000, utils.progressToTimer(100, 3600000));
	}
}
