/*
 * Checks the statistics counters. Statistics counts occurrences and the durations of timed ones.
 * ValueRange tracks the min, average and max of the added values and turns them into frequencies
 * per PeriodUnit. SlidingAverage keeps a running average. PeriodUnit converts between units and
 * clamps at the long bounds.
 */
package com.dalrolia.common.core.stat;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StatisticsTest
{
	@Test
	public void countsOccurrencesAndDurations()
	{
		Statistics s = new Statistics();
		// An occurrence without a duration raises the count but leaves isHasDuration false.
		s.addOccurence();
		assertFalse(s.isHasDuration());
		s.addOccurence(2, TimeUnit.SECONDS);
		s.addOccurence(4000, TimeUnit.MILLISECONDS);
		assertEquals(3, s.getOccurenceCount());
		assertTrue(s.isHasDuration());
		// Only the two timed occurrences are averaged: 2000 ms and 4000 ms give 3000. Averaging
		// over all three would have given 2000.
		assertEquals(3000.0, s.getDurationRange().getAverage(), 0.0);
		String text = s.toString();
		assertTrue(text, text.startsWith("occurenceCount(#):3, totalDuration:"));
		assertTrue(text, text.contains(", durationRange(ms):"));
		s.reset();
		assertEquals(0, s.getOccurenceCount());
		assertEquals(0.0, s.getFillRatio(), 0.0);
	}

	@Test
	public void rangesAndFrequencies()
	{
		ValueRange r = new ValueRange();
		for (double v : new double[] { 3, 7, 5, 1, 4 })
			r.addValue(v);
		// For 3, 7, 5, 1, 4 the max is 7, the min is 1 and the mean is 20 / 5 = 4.
		assertEquals(7.0, r.getAverageMax(), 0.0);
		assertEquals(1.0, r.getAverageMin(), 0.0);
		assertEquals(4.0, r.getAverage(), 0.0);
		// A mean period of 4 ms gives 60000 / 4 = 15000 per minute. In the same way, 15000 ms
		// below gives 60000 / 15000 = 4.
		assertEquals(15000, r.getAverageFrequence(PeriodUnit.MINUTES));
		assertEquals("min=<max=10, #occ=1, av=1>, av=<max=50, #occ=5, av=4>, max=<max=10, #occ=1, av=7>", r.toString());

		ValueRange quick = new ValueRange();
		quick.addValue(15000);
		assertEquals(4, quick.getAverageFrequence(PeriodUnit.MINUTES));
		assertEquals(60000, quick.getAverageMaxFrequence(PeriodUnit.MINUTES));
		// an average period under one millisecond counts as one millisecond
		quick.reset();
		quick.addValue(0);
		quick.addValue(1);
		// 0 and 1 average 0.5 ms, counted as 1 ms, so 60000 / 1 per minute.
		assertEquals(60000, quick.getAverageFrequence(PeriodUnit.MINUTES));
	}

	@Test
	public void slidingAverage()
	{
		SlidingAverage a = new SlidingAverage(2);
		assertTrue(Double.isNaN(a.getAverage()));
		a.addValue(10);
		a.addValue(20);
		assertEquals(15.0, a.getAverage(), 0.0);
		a.addValue(30);
		// With window 2, 30 is averaged with the previous result of 15: (15 + 30) / 2 = 22.5. The
		// plain mean of 20 and 30 would have been 25.
		assertEquals(22.5, a.getAverage(), 0.0);
	}

	@Test
	public void periodUnits()
	{
		assertEquals(120, PeriodUnit.MINUTES.convert(2, PeriodUnit.HOURS));
		assertEquals(1, PeriodUnit.SECONDS.toMinutes(90));
		// Conversion truncates toward zero: 90 s is 1 minute and -90 s is -1.
		assertEquals(-1, PeriodUnit.SECONDS.toMinutes(-90));
		// Products past the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE instead of
		// wrapping around.
		assertEquals(Long.MAX_VALUE, PeriodUnit.DAYS.toMillis(Long.MAX_VALUE / 1000));
		assertEquals(Long.MIN_VALUE, PeriodUnit.HOURS.toSeconds(Long.MIN_VALUE / 10));
		assertEquals("minutes", PeriodUnit.MINUTES.toString());
	}
}
