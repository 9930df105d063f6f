package com.dalrolia.common.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding of a String (its UTF-8 bytes) into printable text, and back.
 */
public class Base64Tool
{
	public static String encode(String in)
	{
		if (in == null)
			return null;
		return Base64.getEncoder().encodeToString(in.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String in)
	{
		if (in == null)
			return null;
		return new String(Base64.getMimeDecoder().decode(in), StandardCharsets.UTF_8);
	}
}
