/*
 * Package-private helper with two static methods that each throw a RuntimeException for any
 * argument, null included.
 */
package com.dalrolia.common.circularbuffer;

import java.util.Map;

class CsvUtil {

    public static Map<?, ?> csvToMap(String message) {
        //TODO
        throw new RuntimeException("Not implemented yet");
    }

    public static String mapToCsv(Map<?, ?> messageMap) {
        //TODO
        throw new RuntimeException("Not implemented yet");
    }
}
