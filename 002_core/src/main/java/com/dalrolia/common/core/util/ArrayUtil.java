/*
 * Static helpers for arrays. resizeArray copies any array type into a new length by reflection,
 * and cloneArray makes a two-level copy of a String table. getCleanedUpStringArray filters out
 * null and empty strings, and the toArray overloads pack one to eleven arguments into an Object
 * array. The list converters build fresh lists from String arrays. The debug formatters render one
 * or two dimensions, and the Object forms convert each element with toString before delegating to
 * the String forms.
 */
package com.dalrolia.common.core.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public final class ArrayUtil {
    private ArrayUtil() {

    }

    /**
     * Resize a given array.
     */
    public static Object resizeArray(Object oldArray, int newSize) {
        // The element type comes from the array itself, so primitive arrays work too. Growing
        // int[5] to 8 keeps the five values and leaves three zeros, and shrinking it to 3 keeps
        // the first three. A negative newSize makes Array.newInstance throw, and a non-array
        // argument makes Array.getLength throw.
        int oldSize = Array.getLength(oldArray);
        Class<?> elementType = oldArray.getClass().getComponentType();
        Object newArray = Array.newInstance(elementType, newSize);
        int preserveLength = Math.min(oldSize, newSize);
        // Skipped when either length is zero, since there is nothing to copy.
        if (preserveLength > 0)
            System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }

    /** Clone a String[][] attribute */
    public static String[][] cloneArray(String[][] oldArray) {
        // The outer clone alone would share row arrays with the source, so each row is cloned
        // again and the copy's rows can change independently. A null row throws
        // NullPointerException.
        String[][] newArray = oldArray.clone();
        for (int row = 0; row < oldArray.length; row++) {
            newArray[row] = oldArray[row].clone();
            for (int col = 0; col < oldArray[row].length; col++) {
                newArray[row][col] = oldArray[row][col];
            }
        }
        return newArray;
    }

    /**
     * Returns an array containing no null or empty string.
     */
    public static final String[] getCleanedUpStringArray(String oldStringArray[]) {
        // First pass counts the survivors so the result has its exact size. For {"a", null, "",
        // "b"}, the size drops from 4 to 2.
        int newArraySize = oldStringArray.length;
        for (int i = 0; i < oldStringArray.length; i++) {
            String value = oldStringArray[i];
            if (value == null || value.length() == 0)
                newArraySize--;
        }
        int pos = 0;
        String result[] = new String[newArraySize];
        // Second pass applies the same test, so pos never passes newArraySize and order is kept:
        // the example gives {"a", "b"}.
        for (int j = 0; j < oldStringArray.length; j++) {
            String value = oldStringArray[j];
            if (value == null || value.length() == 0)
                continue;
            result[pos++] = oldStringArray[j];
        }

        return result;
    }

    /**
     * Each overload returns a new array of exactly its argument count, with null arguments stored
     * as they are.
     */
    public static final Object[] toArray(Object o1) {
        Object[] tab = new Object[1];
        tab[0] = o1;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2) {
        Object[] tab = new Object[2];
        tab[0] = o1;
        tab[1] = o2;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3) {
        Object[] tab = new Object[3];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4) {
        Object[] tab = new Object[4];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4, Object o5) {
        Object[] tab = new Object[5];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        tab[4] = o5;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4, Object o5,
            Object o6) {
        Object[] tab = new Object[6];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        tab[4] = o5;
        tab[5] = o6;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4, Object o5,
            Object o6, Object o7) {
        Object[] tab = new Object[7];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        tab[4] = o5;
        tab[5] = o6;
        tab[6] = o7;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4, Object o5,
            Object o6, Object o7, Object o8) {
        Object[] tab = new Object[8];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        tab[4] = o5;
        tab[5] = o6;
        tab[6] = o7;
        tab[7] = o8;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4, Object o5,
            Object o6, Object o7, Object o8, Object o9) {
        Object[] tab = new Object[9];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        tab[4] = o5;
        tab[5] = o6;
        tab[6] = o7;
        tab[7] = o8;
        tab[8] = o9;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4, Object o5,
            Object o6, Object o7, Object o8, Object o9, Object o10) {
        Object[] tab = new Object[10];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        tab[4] = o5;
        tab[5] = o6;
        tab[6] = o7;
        tab[7] = o8;
        tab[8] = o9;
        tab[9] = o10;
        return tab;
    }

    public static final Object[] toArray(Object o1, Object o2, Object o3, Object o4, Object o5,
            Object o6, Object o7, Object o8, Object o9, Object o10, Object o11) {
        Object[] tab = new Object[11];
        tab[0] = o1;
        tab[1] = o2;
        tab[2] = o3;
        tab[3] = o4;
        tab[4] = o5;
        tab[5] = o6;
        tab[6] = o7;
        tab[7] = o8;
        tab[8] = o9;
        tab[9] = o10;
        tab[10] = o11;
        return tab;
    }

    /**
     * 
     * @param array String[] source
     * @return List<String>
     */
    public static final List<String> toStringList(String[] array) {
        // The list is a new, modifiable ArrayList, so changing it leaves the array untouched. A
        // null array throws NullPointerException.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * 
     * @param array String[][] source
     * @return List<String[]>
     */
    public static final List<String[]> toStringArrayList(String[][] array) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        for (int i = 0; i < array.length; i++) {
            // Rows are added by reference, not copied, so changing a row array also changes what
            // the list holds.
            list.add(array[i]);
        }
        return list;
    }

    /**
     * 
     * @param array String[][] source
     * @return List<List<String>>
     */
    public static final List<List<String>> toListList(String[][] array) {
        ArrayList<List<String>> list = new ArrayList<List<String>>();
        for (int i = 0; i < array.length; i++) {
            // Each row becomes its own list through toStringList, and a null row throws
            // NullPointerException there.
            list.add(toStringList(array[i]));
        }
        return list;
    }

    /**
     * toString for debug
     */
    public static String stringArrayToString(String[][] array) {
        // {{"a","b"},{"c"}} renders as "{[a, b], [c]}". Null elements print as "null" through
        // append, but a null row throws.
        if (array == null)
            return "<null>";
        StringBuffer buf = new StringBuffer();
        buf.append("{");
        for (int i = 0; i < array.length; i++) {
            buf.append("[");
            for (int j = 0; j < array[i].length; j++) {
                buf.append(array[i][j]);
                if (j + 1 < array[i].length)
                    buf.append(", ");
            }
            buf.append("]");
            if (i + 1 < array.length)
                buf.append(", ");
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Transform an array in a string, for debug purposes
     */
    public static String arrayToString(Object[][] array) {
        if (array == null)
            return "<null>";
        String[][] stringArray = new String[array.length][];
        for (int row = 0; row < array.length; row++) {
            stringArray[row] = new String[array[row].length];
            for (int column = 0; column < array[row].length; column++) {
                // Elements are converted with toString, so here a null element throws
                // NullPointerException, while the String form prints "null".
                stringArray[row][column] = array[row][column].toString();
            }
        }
        return stringArrayToString(stringArray);
    }

    /**
     * toString for debug
     */
    public static String stringArrayToString(String[] array) {
        // {"a","b"} renders as "[a, b]", and an empty array as "[]".
        if (array == null)
            return "<null>";
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        for (int i = 0; i < array.length; i++) {
            buf.append(array[i]);
            if (i + 1 < array.length)
                buf.append(", ");
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * Transform an array in a string, for debug purposes
     */
    public static String arrayToString(Object[] array) {
        if (array == null)
            return "<null>";
        String[] stringArray = new String[array.length];
        for (int row = 0; row < array.length; row++) {
            // As in the two-dimensional form, a null element throws here rather than printing
            // "null".
            stringArray[row] = array[row].toString();
        }
        return stringArrayToString(stringArray);
    }
}
