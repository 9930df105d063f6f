/*
 * Extends the raw List with name and value entries held as NamedObject. Entries can be added at
 * the end or at an index, their entry, value or name read by index, and an entry removed or
 * located by its name and value pair.
 */
package com.dalrolia.common.core.interfaces;

import com.dalrolia.common.core.util.NamedObject;

import java.util.List;

public interface NamedObjectList extends List {

    public void add(int index, String name, Object value);

    public void add(int index, NamedObject namedObject);

    public boolean add(NamedObject namedObject);

    public boolean add(String name, Object value);

    public NamedObject getNamedObject(int index);

    public Object getValue(int index);

    public String getName(int index);

    public boolean remove(String name, Object value);

    public int indexOf(String name, Object value);
}
