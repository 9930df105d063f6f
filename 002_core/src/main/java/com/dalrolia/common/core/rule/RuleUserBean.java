package com.dalrolia.common.core.rule;

import java.io.Serializable;

/**
 * Data structure for a user connected to the ruleserver
 */
public class RuleUserBean implements Serializable {

	private static final long serialVersionUID = 1L;

}
