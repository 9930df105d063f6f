/*
 * Lists the three horizontal alignment choices: centred, right-aligned or left-aligned.
 */
package com.dalrolia.common.core.enumeration;

public enum AlignmentX {
	Center, Right, Left;
}
