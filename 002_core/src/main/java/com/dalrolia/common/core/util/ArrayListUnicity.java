package com.dalrolia.common.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This <B>ArrayListUnicity</B> Array List which remove redundancy.
 * 
 */
public class ArrayListUnicity<E> extends ArrayList<E>
{
	/** Default serial version ID */
	private static final long	serialVersionUID = 8757019926219085656L;

	/**
	 * Constructs an empty list with an initial capacity of ten.
	 */
	public ArrayListUnicity()
	{
		super();
	}

	/**
	 * Constructs an empty <tt>ArrayListUnicity</tt> with the specified initial
	 * capacity.
	 * 
	 * @param initialCapacity
	 *            the initial capacity of the list
	 * @exception IllegalArgumentException
	 *                if the specified initial capacity is negative
	 */
	public ArrayListUnicity(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Constructs a list containing the elements of the specified collection, in
	 * the order they are returned by the collection's iterator.
	 * 
	 * @param c
	 *            the collection whose elements are to be placed into this list
	 * @throws NullPointerException
	 *             if the specified collection is null
	 */
	public ArrayListUnicity(Collection<? extends E> c)
	{
		super(c);
	}

	/**
	 * Return an iterator which iterates the overall ArrayListUnicity but does
	 * not return twice element.
	 * 
	 * @return an <tt>Iterator</tt> without returning twice element.
	 */
	public Iterator<E> getUnicityIterator()
	{
		// Duplicates stay in the list itself; only the getUnicity methods hide them, judged by
		// equals and hashCode. Each call copies the whole list into a new HashSet, so iteration
		// follows hash order, not list order.
		return (getSet(this).iterator());
	}

	/**
	 * Return the array size without duplicate elements.
	 * 
	 * @return the array size without duplicate elements.
	 */
	public int getUnicitySize()
	{
		return (getSet(this).size());
	}

	/**
	 * Return the element object at the specified position in the non-duplicate
	 * list.
	 * 
	 * @return the element object at the specified position in the non-duplicate
	 *         list.
	 */
	public Object getUnicityElementAt(int index)
	{
		// The index counts in HashSet iteration order. An index at or beyond the distinct count,
		// or a negative one, returns null.
		int i = 0;
		Iterator<E> it = getUnicityIterator();
		if (getUnicitySize() > index)
		{
			while (it.hasNext())
			{
				Object elem = it.next();
				if (index == i)
					return elem;
				i++;
			}
		}

		return null;
	}

	// ----------- PRIVATE METHODS -----------
	// Trick to filter list content in order to obtain a non duplicate list.
	private Set<E> getSet(List<E> list)
	{
		Set<E> set = null;
		// Copy the List content in a HashSet
		set = new HashSet<E>(list);
		// Make an unmodifiable set of the HashSet used to make the iterator.
		return Collections.unmodifiableSet(set);
	}

}
