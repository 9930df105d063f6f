/*
 * Writes a rule, a session, an item and a tracking object through one Java serialization stream
 * and reads them back in the same order. It checks that nested members survive the round trip: the
 * rule's parameter list, the session's user and the item's type.
 */
package com.dalrolia.common.core.rule;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class RuleBeanTest
{
	@Test
	public void beansSerializeWithTheirMembers() throws Exception
	{
		RuleBean rule = new RuleBean("d1", 7, "rule", "a rule", true, false,
				new ArrayList<RuleParameterBean>(Arrays.asList(new RuleParameterBean())));
		RuleSessionBean session = new RuleSessionBean(3, new RuleUserBean());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(rule);
		out.writeObject(session);
		out.writeObject(new RuleItemBean("item"));
		out.writeObject(new RuleTrackingObjectBean());
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Reads must follow the order of the writes; a read that is out of order fails with a
		// ClassCastException at the cast.
		RuleBean ruleBack = (RuleBean) in.readObject();
		assertEquals("rule", ruleBack.getName());
		assertEquals(1, ruleBack.getParameters().size());
		assertNotNull(((RuleSessionBean) in.readObject()).getUser());
		assertEquals("item", ((RuleItemBean) in.readObject()).getType());
		// Checks only that the tracking bean deserializes at all.
		assertNotNull(in.readObject());
	}
}
