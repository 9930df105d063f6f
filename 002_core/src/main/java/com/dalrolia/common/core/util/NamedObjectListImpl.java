/*
 * A raw ArrayList whose elements are normally NamedObject name/value pairs, with accessors that
 * read a pair's name or value by index. Because the list is raw, inherited ArrayList methods can
 * also store plain objects. The getters treat such an element as an unnamed value. Both remove and
 * indexOf search from the front and stop at the first pair that matches both name and value.
 */
package com.dalrolia.common.core.util;

import com.dalrolia.common.core.interfaces.NamedObjectList;

import java.util.ArrayList;

/**
 * NamedObjectListImpl provides the implementation for the NamedObjectList
 * interface.
 *
 */
public class NamedObjectListImpl extends ArrayList implements NamedObjectList
{

    private static final long serialVersionUID = -7034437718382349527L;


    @Override
    public void add(int index, String name, Object value)
    {
        // The name and value are wrapped in a new pair before insertion, so getName and getValue
        // can read them back.
        NamedObject namedValue = new NamedObject(name, value);
        super.add(index, namedValue);
    }

    @Override
    public void add(int index, NamedObject namedValue)
    {
        super.add(index, namedValue);
    }

    @Override
    public boolean add(NamedObject namedValue)
    {
        return super.add(namedValue);
    }

    @Override
    public boolean add(String name, Object value)
    {
        NamedObject namedValue = new NamedObject(name, value);
        return super.add(namedValue);
    }

    @Override
    public NamedObject getNamedObject(int idx)
    {
        // Returns null for a plain element. An index out of range throws, as ArrayList.get does.
        Object value = super.get(idx);
        if (value instanceof NamedObject)
            return (NamedObject)value;
        else
            return null;
    }

    @Override
    public Object getValue(int idx)
    {
        // A plain element is returned as its own value.
        Object value = super.get(idx);
        if (value instanceof NamedObject)
            return ((NamedObject)value).getValue();
        else
            return value;
    }

    @Override
    public String getName(int idx)
    {
        Object value = super.get(idx);
        if (value instanceof NamedObject)
            return ((NamedObject)value).getName();
        else
            return null;
    }

    @Override
    public boolean remove(String name, Object value)
    {
        // A null argument only matches a null field, so remove("a", null) removes the first pair
        // named "a" whose value is null.
        boolean nullName = (name==null);
        boolean nullValue = (value==null);

        for (int i=0;i<size();i++)
        {
            Object rval = super.get(i);
            if (rval instanceof NamedObject)
            {
                NamedObject r = (NamedObject)rval;
                String rName = r.getName();
                Object rVal = r.getValue();

                boolean nameMatches = (nullName ? rName==null : (rName != null) && rName.equals(name));
                boolean valMatches = (nullValue ? rVal==null : (rVal != null) && rVal.equals(value));

                if (nameMatches && valMatches)
                {
                    // The int argument selects ArrayList's remove-by-index overload. Returning at
                    // once means only the first match is removed.
                    remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int indexOf(String name, Object value)
    {
        // A match is any element for which the temporary pair's compareTo reports 0, and that
        // includes plain elements.
        NamedObject tmpValue = new NamedObject(name, value);
        for (int i=0;i<size();i++)
        {
            Object rval = super.get(i);
            if (tmpValue.compareTo(rval)==0)
                return i;
        }
        return -1;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("{");

        int listSize = this.size();
        for (int i=0;i<listSize;i++)
        {
            NamedObject no = getNamedObject(i);

            String name = (no != null) ? no.getName() : null;
            // A plain element prints with the name null, so a pair (a, 1) followed by a plain "x"
            // gives {a=1, null=x}.
            Object value = (no != null) ? no.getValue() : getValue(i);

            buf.append(name + "=" + value);

            if (i+1 < listSize)
                buf.append(", ");
        }
        buf.append("}");

        return buf.toString();
    }

}
