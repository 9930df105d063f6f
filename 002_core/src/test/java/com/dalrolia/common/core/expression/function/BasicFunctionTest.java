/*
 * Reads function trees from XML with the schema off and checks their value, printed formula,
 * dependencies and simulated value. A tree is made of LogicalNodeFunction operators over reference
 * leaves (container and property), constant leaves and parameter leaves. References resolve
 * through a ReferenceResolver under the name property@container, and parameters resolve through a
 * ParameterResolver.
 */
package com.dalrolia.common.core.expression.function;

import static org.junit.Assert.*;

import com.dalrolia.common.core.expression.interfaces.ReferenceResolver;
import com.dalrolia.common.core.parameter.ParameterResolver;
import com.dalrolia.common.core.util.xml.XmlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Formula trees read from XML through the node factory.
 */
public class BasicFunctionTest
{
	/**
	 * Reference leaf, expected to be named property@container, such as amount@S1.
	 */
	static String leaf(String container, String property)
	{
		return "<FunctionLeaf><DataSource id=\"" + container + "\"/><fieldDescriptor>" + property
				+ "</fieldDescriptor></FunctionLeaf>";
	}

	static String constant(String value)
	{
		return "<FunctionCstLeaf><valueString>" + value + "</valueString></FunctionCstLeaf>";
	}

	static String operator(String operator, String... operands)
	{
		return "<LogicalNodeFunction operator=\"" + operator + "\">" + String.join("", operands) + "</LogicalNodeFunction>";
	}

	static BasicFunction read(String criteria) throws Exception
	{
		BasicFunction f = new BasicFunction();
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("UseSchema", Boolean.FALSE);
		XmlUtil.xmlStringToObjects("Function", "<Function id=\"total\" name=\"Total\"><CriteriaFunction>" + criteria
				+ "</CriteriaFunction></Function>", f, options);
		return f;
	}

	/**
	 * Knows only amount@S1, returned as the string "5", so string values must be read as numbers.
	 */
	static final ReferenceResolver REFERENCES = new ReferenceResolver()
	{
		public Object getValue(String formula)
		{
			return "amount@S1".equals(formula) ? "5" : null;
		}
	};

	/**
	 * Knows only $limit, worth "7"; the parameter map and context go unused here.
	 */
	static final ParameterResolver PARAMETERS = new ParameterResolver()
	{
		public String getResolvedValue(String parameter)
		{
			return "$limit".equals(parameter) ? "7" : null;
		}

		public Map getParameters()
		{
			return null;
		}

		public Object getContext()
		{
			return null;
		}
	};

	@Test
	public void evaluatesATree() throws Exception
	{
		BasicFunction f = read(operator("add", leaf("S1", "amount"), constant("10"),
				operator("MAX", "<FunctionParameterLeaf><parameter>$limit</parameter></FunctionParameterLeaf>",
						constant("3"))));
		assertEquals("total", f.getId());
		assertEquals("Total", f.getName());
		// 5 + 10 + MAX(7, 3) = 22.
		assertEquals(22.0, f.getValue(REFERENCES, PARAMETERS));
		// The expected text, including the double space before MAX, is what getFormula must
		// produce exactly.
		assertEquals("total = (amount@S1 + 10 +  MAX($limit, 3))", f.getFormula());
		Set<String> dependencies = new TreeSet<String>();
		// Only the reference counts as a dependency; constant and parameter leaves add nothing.
		f.getDependencies(dependencies);
		assertEquals("[amount@S1]", dependencies.toString());
		// an unresolved reference makes the operator NaN
		assertTrue(((Double) f.getValue(null, PARAMETERS)).isNaN());
	}

	@Test
	public void operatorsAndSimulation() throws Exception
	{
		// Each operator is applied to 10 and 2: 10-2=8, 10*2=20, 10/2=5, min 2, sum 12, mean 6.
		// Results are Doubles, hence the ".0".
		String[][] cases = { { "SUB", "8.0" }, { "MUL", "20.0" }, { "DIV", "5.0" }, { "MIN", "2.0" }, { "SUM", "12.0" },
				{ "MEAN", "6.0" } };
		for (String[] c : cases)
		{
			assertEquals(c[0], c[1], read(operator(c[0], constant("10"), constant("2"))).getValue(null, null).toString());
		}
		// a simulated reference draws from the generator; constants stay
		BasicFunction f = read(operator("ADD", leaf("S1", "amount"), constant("100")));
		// Arguments 2.0 and 3.0 make the reference draw from [2, 3), so adding 100 lands in [102,
		// 103).
		double simulated = Double.parseDouble(f.getSimulatedValue(2.0, 3.0));
		assertTrue(simulated >= 102.0 && simulated < 103.0);
		// A tree with no criteria simulates as '<null>'.
		assertEquals("'<null>'", read("").getSimulatedValue(0, 1));
		// an unknown operator adds no node
		assertEquals("total = ", read(operator("POW", constant("1"))).getFormula());
	}
}
