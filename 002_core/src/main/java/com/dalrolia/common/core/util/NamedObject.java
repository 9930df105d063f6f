package com.dalrolia.common.core.util;

import java.io.Serializable;

/**
 * A name-value pair, as stored in a NamedObjectList.
 */
public class NamedObject implements Serializable, Comparable<Object>
{
	private static final long serialVersionUID = 1L;

	private String name;

	private Object value;

	public NamedObject(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * 0 when the other object is a NamedObject with an equal name and an equal value (null
	 * equal to null); otherwise the names' order, or -1 where they can't be ordered.
	 */
	public int compareTo(Object o)
	{
		if (!(o instanceof NamedObject))
			return -1;
		NamedObject other = (NamedObject) o;
		boolean sameName = (name == null) ? other.name == null : name.equals(other.name);
		boolean sameValue = (value == null) ? other.value == null : value.equals(other.value);
		if (sameName && sameValue)
			return 0;
		if (!sameName && name != null && other.name != null)
			return name.compareTo(other.name);
		return -1;
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
