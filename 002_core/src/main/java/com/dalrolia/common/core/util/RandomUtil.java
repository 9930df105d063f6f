package com.dalrolia.common.core.util;

/**
 * 
 * This class is an helper class to RandomNumber generators.
 * in order to get a <code>not zero</code> number.
 *
 */
public class RandomUtil
{

	
	/** 
	 * Will return a <code>double</code> number in the range of possible numbers.
	 * @param range a <code>double</code> value corresponding to the range of the random number.
	 * @return a <code>double</code> representing the random number.
	 */
	public static double nextDouble(double range)
	{
		// Math.random is in [0, 1), so the result is in [0, range) for a positive range.
		return Math.random() * range;
	}

	/** 
	 * Will return a <code>double</code> not zero number in the range of possible values.
	 * @param range a <code>double</code> value corresponding to the range of the random number.
	 * @return a <code>double</code> representing the random number.
	 */
	public static double nextDoubleNotZero(double range)
	{
		// Repeats until the value is at least 1, giving [1, range). A range of 1 or less can't
		// reach 1, so there any value but 0 is taken. With range 2, about two draws are needed on
		// average.
		double d;
		do
		{
			d = nextDouble(range);
		}
		while (d == 0.0 || (d < 1.0 && range > 1.0));
		return d;
	}
	
	/** 
	 * Will return a <code>int</code> number in the range of possible values.
	 * @param range an <code>int</code> value corresponding to the range of the random number.
	 * @return an <code>int</code> representing the random number.
	 */
	public static int nextInt(int range)
	{
		// Truncation gives 0 to range-1 for a positive range.
		return (int)nextDouble(range);
	}
	
	/** 
	 * Will return a <code>int</code> not zero number in the range of possible values.
	 * @param range an <code>int</code> value corresponding to the range of the random number.
	 * @return an <code>int</code> representing the random number.
	 */
	public static int nextIntNotZero(int range)
	{
		// Gives 1 to range-1; range 2 always returns 1.
		return (int)nextDoubleNotZero(range);
	}
}
