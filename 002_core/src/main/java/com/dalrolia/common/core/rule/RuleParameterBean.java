package com.dalrolia.common.core.rule;

import java.io.Serializable;

/**
 * Data structure for a parameter of a Rule
 */
public class RuleParameterBean implements Serializable {

	private static final long serialVersionUID = 1L;

}
