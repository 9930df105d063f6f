/*
 * A LinkedHashSet holding the upper-cased toString of each element, so "abc" and "ABC" count as
 * one. add, remove and contains convert through UpperCaseMap.getKeyName.
 */
package com.dalrolia.common.core.collection;

import java.util.Collection;
import java.util.LinkedHashSet;

public class UpperCaseSet extends LinkedHashSet  {

	private static final long serialVersionUID = -734985066456427957L;

	public UpperCaseSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public UpperCaseSet(int initialCapacity) {
		super(initialCapacity);
	}

	public UpperCaseSet() {
		super(16, (float) .75);
	}
	
	public UpperCaseSet(Collection c) {

	    // Capacity is twice the source size, at least 11; addAll goes through the overridden add,
	    // so copied elements are upper-cased too.
	    super(Math.max(2*c.size(), 11), (float) .75);
	    addAll(c);
	}

	public boolean remove(Object key) {
		return super.remove(UpperCaseMap.getKeyName(key));
	}

	public boolean add(Object o) {
		return super.add(UpperCaseMap.getKeyName(o));
	}

	public boolean contains(Object o) {
		return super.contains(UpperCaseMap.getKeyName(o));
	}

}
