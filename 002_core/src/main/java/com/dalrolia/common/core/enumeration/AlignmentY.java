/*
 * Lists the three vertical alignment choices: centred, upward or downward.
 */
package com.dalrolia.common.core.enumeration;

public enum AlignmentY {
	Center, Up, Down;
}
