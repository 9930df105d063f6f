package com.dalrolia.common.core.util;

import com.dalrolia.common.core.interfaces.StringRepresentable;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;

/**
 * Utilities around StringRepresentable business objects
 */
public class StringRepresentableUtil
{
    /**
     * Get string representation of specified business object
     * @param value Business object value
     */
    public static String getStringRepresentation(Object value) {
        String representation = null;
        if (value instanceof String) {
            representation = (String)value;
        }
        else if (value instanceof StringRepresentable) {
            // The object is passed its own instance as the value to represent.
            representation = ((StringRepresentable)value).toStringRepresentation(value);
        }

        // A null from the representable falls through to the converter and then to toString.
        if (representation == null) {
            // Check if business object have an associated converter
            Converter converter = ConvertUtils.lookup(value.getClass());
            if (converter != null) {
                // Only converters that also implement StringRepresentable are used; plain
                // converters are skipped.
                if (converter instanceof StringRepresentable) {
                    representation = ((StringRepresentable)converter).toStringRepresentation(value);
                }
            }
        }

        if (representation == null) {
            // Default behaviour: use toString
            representation = value.toString();
        }

        return representation;
    }

    /**
     * Convert an array of objects to a String array by using the corresponding business methods
     * @param objects Source data
     * @return String array
     */
    public static String[] objectArrayToStringArray(Object[] objects) {
        // A null array gives null, but null elements inside it throw NullPointerException.
        if (objects == null) {
            return null;
        }
        else {
            String[] strings = new String[objects.length];
            for (int i=0; i<objects.length; i++) {
                strings[i] = StringRepresentableUtil.getStringRepresentation(objects[i]);
            }
            return strings;
        }
    }
}
