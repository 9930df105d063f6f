/*
 * Checks the message XmlDataBinderException builds from its parameters. Action, reason, package
 * and tag name lead in that fixed order, whatever order they were added in, and other parameters
 * follow. An unset known key reads as PARAM_VALUE_UNKNOWN. A null value prints as 'Unknown'.
 */
package com.dalrolia.common.core.exception;

import static org.junit.Assert.assertEquals;

import com.dalrolia.common.core.xml.XmlDataBinderException;

import org.junit.Test;

public class ExceptionParameterUtilTest
{
	@Test
	public void binderExceptionMessage()
	{
		XmlDataBinderException ex = new XmlDataBinderException("bad tag");
		ex.addParameter("Extra", "x");
		ex.addParameter(ExceptionParameterUtil.PARAM_KEY_TAG_NAME, "Rule");
		ex.addParameter(ExceptionParameterUtil.PARAM_KEY_ACTION, "read");
		ex.addParameter(ExceptionParameterUtil.PARAM_KEY_PACKAGE, "com.x");
		assertEquals("Error during : Failure: = 'read'\n<< reason = bad tag>>\nPackage = 'com.x'\nTagName = 'Rule'\nExtra = 'x'\n",
				ex.getMessage());
		assertEquals("Rule", ex.getParameter(ExceptionParameterUtil.PARAM_KEY_TAG_NAME));
		assertEquals(ExceptionParameterUtil.PARAM_VALUE_UNKNOWN, ex.getParameter(ExceptionParameterUtil.PARAM_KEY_FILE_NAME));

		XmlDataBinderException bare = new XmlDataBinderException();
		bare.addParameter("Extra", null);
		assertEquals("Error during : Extra = 'Unknown'\n", bare.getMessage());
	}
}
