package com.dalrolia.common.core.util;

import java.util.Arrays;

/**
 * This class represents an encoding utility that converts a String to an http
 * friendly String and converts back an http String to a String.
 *
 */
public class BasicCoder
{
    /**
     * Sixteen output chars, picked by nibble plus position. 'n' is not among them, so a trailing
     * 'n' can only be the padding flag.
     */
    private static final char[]	hexDigits		= { 'R', 'P', 'g', 'F', 'x', 'V', 'B', 'q', 'z', 'T', 'l', 'c',
			                                                 'M', 's', 'd', 'K' };

	// appended when the input had an odd length and was padded
	private static final char	modifiedFlag	= 'n';

	/**
	 * Converts a String into an http friendly String.
	 * 
	 * @param in
	 *            input String to be converted.
	 * @return converted String.
	 */
	public static String encode(String in)
	{
		boolean modified = false;
		String out = new String();
		if (in == null)
			return null;
		if (in.compareTo("") == 0)
			return "";
		// The bytes of the platform default charset, which decode also uses, are coded.
		byte[] buf = in.getBytes();
		int n = buf.length;
		// Bytes are handled in pairs, so an odd byte count is padded with a space and flagged.
		// "abc" becomes 8 chars plus 'n', 9 in all.
		if ((n & 1) == 1)
		{
			buf = Arrays.copyOf(buf, n + 1);
			buf[n++] = ' ';
			modified = true;
		}

		for (int i = 0; i < n; i += 2)
		{
			byte b0 = (byte) ((buf[i] & 0xf0) >> 4);
			byte b1 = (byte) (buf[i] & 0xf);
			byte b2 = (byte) ((buf[i + 1] & 0xf0) >> 4);
			byte b3 = (byte) (buf[i + 1] & 0xf);

			// Each byte pair gives four chars: high nibble of the second byte, high of the first,
			// low of the second, low of the first. The position offset makes equal bytes code
			// differently at different positions.
			out += charValue(b2, i);
			out += charValue(b0, i);
			out += charValue(b3, i + 1);
			out += charValue(b1, i + 1);
		}
		if (modified)
			out += modifiedFlag;

		return out;
	}

	/**
	 * Converts an http String into a simple String.
	 * 
	 * @param in
	 *            input String to be converted.
	 * @return converted String.
	 */
	public static String decode(String in)
	{
		if (in == null)
			return null;
		if (in.compareTo("") == 0)
			return "";
		int n = in.length();
		byte[] buf = new byte[n / 2];
		byte b0, b1, b2, b3;
		int i2 = 0;
		// Reads whole groups of four. A trailing flag char falls outside them and only shortens
		// the result by the padded byte.
		for (int i = 0; i < n - 3; i += 4)
		{
			b0 = byteValue(in.charAt(i + 1), i / 2);
			b1 = byteValue(in.charAt(i + 3), i / 2 + 1);
			b2 = byteValue(in.charAt(i), i / 2);
			b3 = byteValue(in.charAt(i + 2), i / 2 + 1);
			buf[i2++] = (byte) ((b0 << 4) | b1);
			buf[i2++] = (byte) ((b2 << 4) | b3);
		}
		if (in.endsWith(modifiedFlag + ""))
			return new String(buf, 0, n / 2 - 1);
		else
			return new String(buf);
	}

	/**
	 * Return the coded char for the given nibble.
	 * 
	 * @param b
	 *            input nibble.
	 * @return the coded char for the given nibble.
	 */
	private static char charValue(byte b, int i)
	{
		return hexDigits[(b + i) % 16];
	}

	/**
	 * Return the nibble value for the given coded char.
	 * 
	 * @param c
	 *            input char.
	 * @return the nibble value for the given coded char.
	 */
	private static byte byteValue(char c, int idx)
	{
		byte n = (byte) hexDigits.length;
		for (byte i = 0; i < n; i++)
			if (hexDigits[(i + idx) % 16] == c)
				return i;
		// An unknown char decodes as nibble 0 rather than failing.
		return 0;
	}

}
