package com.dalrolia.common.core.util;

import com.dalrolia.common.core.exception.CommonCoreUncheckedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class used to convert simple array, list, map
 * into CSV String and back.
 * A Csv value is expressed like this:
 * [separator]value[separator]value...
 * The first character of the CSV string is the separator used.
 * Example:
 * ,4,5.5,data,5
 */
public class SimpleCsvUtil
{
    // ------------------------
    // Control characters definition
    // ------------------------
    /**
     * Default separators. The first one that does not appear in any
     * of the values is used as the separator.
     */ 
    public final static String DEFAULT_SEPARATORS = "|:;,<>\u00A7!$\u00A3%#._-~?abcdefghijklmnopqrstuvwxyz1234567890@\u00B0][{}()+=\u00A4^\u00A8\u00F9\u00B5*/&\u00B2\u00E7\u00E0\u00E9\u00E8";

// ------------------------
// Other utilities
// ------------------------
    /**
     * Convert an array of String into a CSV String, according to
     * separator source text specified.
     * @param values Values
     * @param separators Separators
     * @return CSV String
     */
    public static String stringArrayToCsv(String[] values, String separators) {
        return stringArrayToCsv(values, separators, -1);
    }
    /**
     * Convert an array of String into a CSV String, according to
     * separator source text specified.
     * @param values Values
     * @param separators Separators
     * @param maxLineSize Maximum allowed line size
     * @return CSV String
     */
    public static String stringArrayToCsv
                            (String[] values, String separators, int maxLineSize)
    {
        // Find the first separator not contained in any value
        int separatorIndex = 0;
        // Picks the first candidate char found in no non-null value. E.g. {"a,b","c"} with
        // DEFAULT_SEPARATORS gives '|', producing "|a,b|c".
        for(separatorIndex=0; separatorIndex<separators.length(); separatorIndex++) {
            int i = 0;
            while(i<values.length
                    && (
                        values[i]==null
                        || values[i].indexOf(separators.charAt(separatorIndex))==-1)) {
                i++;
            }
            if(i==values.length) {
                break;
            }
        }
        // Every candidate appears in some value, so no output could be decoded.
        if(separatorIndex==separators.length()) {
            throw new CommonCoreUncheckedException("Can't find any suitable separators for values:'"+
                                                    ArrayUtil.stringArrayToString(values)+"'");
        }
        char separator = separators.charAt(separatorIndex);
        StringBuffer csvBuff = new StringBuffer(100);
        for(int i=0; i<values.length; i++) {
            // Null values are written as empty strings
            String val = "";
            if(values[i]!=null) {
                val = values[i];
            }
            // Each value costs its length plus 1. The first value that would exceed the limit
            // stops the loop, dropping it and all later ones. E.g. limit 5 with "ab","cd" gives
            // "|ab", since 3+1+2=6>5.
            if (maxLineSize>0 && (val.length()+1+csvBuff.length()) > maxLineSize) {
                // We can't add this line: line size limit exceeded
                break;
            } else {
                csvBuff.append(separator);
                csvBuff.append(val);
            }
        }
        // An empty array, or a first value that is already too long, still yields one separator.
        // That decodes back to a single empty string, not an empty array.
        if(csvBuff.length()==0) {
            csvBuff.append(separator);
        }
        return csvBuff.toString();

    }
    /**
     * Convert an array of String into a CSV String, according to
     * default separators.
     * @param values Values
     * @return CSV String
     */
    public static String stringArrayToCsv(String[] values) {
        return stringArrayToCsv(values, DEFAULT_SEPARATORS);
    }
    /**
     * Convert a CSV text into String array
     * @param csv CSV String
     * @return Output array of String
     */
    public static String[] csvToStringArray(String csv) {
        // An empty string has no separator char; a null argument fails with NullPointerException
        // here.
        if(csv.length()<1) {
            throw new IllegalArgumentException("Invalid csv value: "+csv);
        }
        char[] csvBytes = csv.toCharArray();
        char separator = csvBytes[0];
        // Compute separators count
        int separatorCount = 0;
        // Index 0 is the separator itself. n later separators give n+1 fields, e.g. "|a||b" gives
        // "a","","b". Null values written by stringArrayToCsv come back as "".
        for(int i=1; i<csvBytes.length; i++) {
            if(csvBytes[i]==separator) {
                separatorCount++;
            }
        }
        // Extract columns
        String[] array = new String[separatorCount+1];
        int arrayIndex = 0;
        StringBuffer str = new StringBuffer();
        for(int i=1; i<csvBytes.length; i++) {
            if(csvBytes[i]==separator) {
                array[arrayIndex] = str.toString();
                arrayIndex++;
                str.setLength(0);
            } else {
                str.append(csvBytes[i]);
            }
        }
        array[arrayIndex] = str.toString();
        arrayIndex++;
        return array;
    }

// ------------------------
// String List utilities
// ------------------------
    /**
     * Convert a List of String into a CSV String, according to
     * separator source text specified.
     * @param values Values
     * @param separators Separators
     * @return CSV String
     */
    public static String stringListToCsv(List<String> values, String separators) {
        String[] array = new String[values.size()];
        for(int i=0; i<values.size(); i++) {
            array[i] = values.get(i);
        }
        return stringArrayToCsv(array, separators);
    }
    /**
     * Convert a List of String into a CSV String, according to
     * default separator
     * @param values Values
     * @return CSV String
     */
    public static String stringListToCsv(List<String> values) {
        // '!' and then '/' are tried before the defaults, so lists usually use '!' while arrays
        // usually use '|'.
        return stringListToCsv(values, "!/" + DEFAULT_SEPARATORS);
    }
    /**
     * Convert a CSV text into String list
     * @param csv CSV String
     * @return Output list of String
     */
    public static List<String> csvToStringList(String csv) {
        String[] array = csvToStringArray(csv);
        ArrayList<String> values = new ArrayList<String>();
        for(int i=0; i<array.length; i++) {
            values.add(array[i]);
        }
        return values;
    }

// ------------------------
// Map utilities
// ------------------------
    /**
     * Convert a Map of String into a CSV String, according to
     * separator source text specified.
     * @param values Values
     * @param separators Separators
     * @return CSV String
     */
    public static String mapToCsv(Map values, String separators) {
        return mapToCsv(values, separators, -1);
    }
    /**
     * Convert a Map of String into a CSV String, according to
     * separator source text specified.
     * @param values Values
     * @param separators Separators
     * @param maxLineSize Maximum allowed line size
     * @return CSV String
     */
    public static String mapToCsv
                (Map values, String separators, int maxLineSize)
    {
        Set keys = values.keySet();
        Iterator iter = keys.iterator();
        String[] array = new String[keys.size()];
        // Determine separator used to separate key/values pairs
        String propSeparators = "=:_" + DEFAULT_SEPARATORS;
        String val;
        String[] prop = new String[2];
        Object key;
        Object value;
        int i = -1;
        while(iter.hasNext()) {
            i++;
            // Null keys, null values and over-long values leave an empty slot, which csvToMap
            // skips on decode.
            array[i] = "";
            key = iter.next();
            if(key==null) {
                continue;
            }
            // Keys must be Strings; any other key type throws ClassCastException.
            prop[0] = (String)key;
            value = values.get(prop[0]);
            if(value==null) {
                continue;
            }
            val = getStringValue(value);
            // Only the single value is checked here. The total line limit is applied by the final
            // call, which drops all pairs after the first that does not fit.
            if(maxLineSize>0
                    && val.length()>maxLineSize) {
                // We can't add this line
                continue;
            }
            // The reused prop array is safe because stringArrayToCsv copies its contents into a
            // new string.
            prop[1] = val;
            array[i] = stringArrayToCsv(prop, propSeparators);
        }
        return stringArrayToCsv(array, separators, maxLineSize);
    }
    /**
     * Convert a Map of String into a CSV String, according to
     * default separator
     * @param values Values
     * @return CSV String
     */
    public static String mapToCsv(Map values) {
        return mapToCsv(values, DEFAULT_SEPARATORS);
    }
    /**
     * Convert a CSV text into a Map
     * @param csv CSV String
     * @return Output map
     */
    public static Map csvToMap(String csv) {
        if(csv==null) {
            throw new NullPointerException("Invalid null csv string");
        }
        String[] array = csvToStringArray(csv);
        Map values = new LinkedHashMap();
        String[] prop;
        for(int i=0; i<array.length; i++) {
            // Check value before conversion (optimization)
            if(array[i].length()==0) {
                continue;
            }
            prop = csvToStringArray(array[i]);
            // A well-formed field decodes to exactly key and value.
            if(prop.length!=2) {
                throw new IllegalArgumentException("Invalid csv String format ("+csv+"): must be a map form");
            }
            // Use put to avoid duplicate entries
            values.put(prop[0], prop[1]);
        }
        return values;
    }

// ------------------------
// Private utilities
// ------------------------
    /**
     * Extract a String
     * @param value Value
     * @return String value
     */
    private static String getStringValue(Object value) {
        if(value instanceof String) {
            return (String)value;
        }
        return StringRepresentableUtil.getStringRepresentation(value);
    }
}
