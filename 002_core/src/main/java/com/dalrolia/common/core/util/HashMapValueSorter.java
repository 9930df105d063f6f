/*
 * Builds a map whose insertion order follows the input map's values sorted by the given
 * comparator. The distinct values are first sorted in a TreeSet. Then, for each sorted value in
 * turn, every key of the input is scanned, and each key holding that value is appended. Keys that
 * share a value therefore end up in the input map's own key iteration order.
 */
package com.dalrolia.common.core.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * HashMapValueSorter is a 'utility class' used to perform sort operations
 * upon HashMaps by their values.
 */
public class HashMapValueSorter
{

    public static synchronized LinkedHashMap<String, String> sortHashMap(Map<String, String> input, Comparator comparator)
    {
            LinkedHashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
            // The set keeps each value once, so a value shared by several keys triggers only one
            // key scan, and those keys are not added twice.
            TreeSet<String> sortedSet = new TreeSet<String>(comparator);
            sortedSet.addAll(input.values());
            Object[] sortedArray = sortedSet.toArray();
            // Every value scans all keys, so the work grows with values times keys.
            for (int i = 0; i < sortedArray.length; i++)
            {
                Iterator<String> it = input.keySet().iterator();

                while (it.hasNext())
                {
                    String Key = it.next();
                    // A null value only matches keys mapped to null, and a non-null value only
                    // matches keys whose value is equal to it.
                    if (((sortedArray[i]) == null) && ((input.get(Key)) == null))
                    {
                            sortedMap.put(Key, null);
                    }
                    if (((sortedArray[i]) != null) && ((input.get(Key)) != null))
                    {
                        if ((input.get(Key)).equals(sortedArray[i]))
                        {
                            sortedMap.put(Key, sortedArray[i].toString());
                        }
                    }
                }
            }
            return sortedMap;
    }
}
