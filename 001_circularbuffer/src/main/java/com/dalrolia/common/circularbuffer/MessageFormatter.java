/*
 * Converts tracking messages between key/value maps and two text forms: a CSV form built and
 * parsed through CsvUtil, and a '#'-delimited form built by createStringMessage and parsed back by
 * createHashmapMessage. Both encoders write the object name, version and event id first, then the
 * value entries, then the option entries with an "OPT_" prefix. All methods are static and share
 * no state.
 */
package com.dalrolia.common.circularbuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.dalrolia.common.core.util.CsvUtil;

public class MessageFormatter {
	private final static Log log = LogFactory.getLog(MessageFormatter.class);
	// Limite la taille des valeurs
	private static int MAX_VALUE_LENGHT = 4000;

	public MessageFormatter() {
	}

	/**
	 * méthode d'encodage
	 */
	public static String messageToCsv(String objectName, String version, long eventId, Map<String, String> valueMap, Map<String, String> optionMap) {
		// A LinkedHashMap keeps insertion order, so the CSV starts with the three header
		// attributes, then the values, then the options. A value key equal to a header name
		// replaces that header's value but keeps its first position.
		Map <String, String>messageMap = new LinkedHashMap<String, String>();
		// Creation des attributs du message
		messageMap.put("TRK_OBJECTNAME", objectName);
		messageMap.put("TRK_OBJECTVERSION", version);
		messageMap.put("EVENTID", ""+eventId);

		int maxValueLenght = MAX_VALUE_LENGHT;
		Set<String> set = valueMap.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String name = it.next();
			String value = valueMap.get(name);
			// Entries with a null or empty name or a null value are dropped; empty values are
			// kept.
			if (name !=null && name.length() !=0 && value != null) {
				if (value.length() > maxValueLenght)
					value  = value.substring(0, maxValueLenght);
				messageMap.put(name, value);
			}

		}
		// optionMap may be null here, but valueMap is dereferenced without a check.
		if (optionMap != null) {
			set = optionMap.keySet();
			it = set.iterator();
			while (it.hasNext()) {
				String name = it.next();
				String value = optionMap.get(name);
				if (name !=null && name.length() !=0 && value != null) {
					if (value.length() > maxValueLenght) 
						value  = value.substring(0,maxValueLenght);
					// The prefix keeps option names apart from value names in the one flat map.
					messageMap.put("OPT_"+name, value);
				}
			}
		}

		return CsvUtil.mapToCsv(messageMap);
	}

	/**
	 * methode de decodage
	 */
	public static  Map<?, ?> csvMessageToMap(String message) {
		Map<?, ?>messageMap = CsvUtil.csvToMap(message);
		return messageMap;
	}

	/**
	 * Builds "#name#value" pairs and ends with a closing '#'. For example, name "A", version "",
	 * id 5 and values {x="a#b"} give "#TRK_OBJECTNAME#A#TRK_OBJECTVERSION#<<>>#EVENTID#5#x#a_b#".
	 * Both maps are dereferenced without null checks.
	 */
	public static String createStringMessage(String objectName, String version, long eventId, HashMap<String, String> valueMap, HashMap<String, String> optionMap) {
		StringBuffer buff = new StringBuffer("");

		// Creation des attributs du message
		buff.append("#TRK_OBJECTNAME#"+("".equals(objectName) ? "<<>>" : objectName));
		buff.append("#TRK_OBJECTVERSION#"+("".equals(version) ? "<<>>" : version));
		buff.append("#EVENTID#"+eventId);

		Set<Map.Entry<String, String>> set = valueMap.entrySet();
		Iterator<Map.Entry<String, String>> ii = set.iterator();
		while (ii.hasNext()) {
			Map.Entry<String, String> entry = ii.next();
			if (entry!=null) {
				String attrName = entry.getKey();
				String attrValue= entry.getValue();
				if (attrName != null && attrName.length() != 0 && attrValue != null) {
					// Empty values become "<<>>" because StringTokenizer skips empty tokens, which
					// would shift the name/value pairing when decoding. '#' inside a value becomes
					// '_' so it cannot split the pair; names are not altered.
					if (attrValue.length()==0)
						attrValue = "<<>>";
					else
						attrValue = attrValue.replace('#', '_');
					buff.append("#"+attrName+"#"+attrValue);
				}

			}
		}

		set = optionMap.entrySet();
		ii = set.iterator();
		while (ii.hasNext()) {
			Map.Entry<String, String> entry = ii.next();
			if (entry != null) {
				String attrName = entry.getKey();
				String attrValue= entry.getValue();
				if (attrName !=null && attrName.length() !=0 && attrValue != null) {
					if (attrValue.length()==0)
						attrValue = "<<>>";
					else
						attrValue = attrValue.replace('#', '_');
					buff.append("#OPT_"+attrName+"#"+attrValue);
				}
			}
		}
		buff.append("#");
		return buff.toString();
	}

	/**
	 * Tokens alternate name, then value, and "<<>>" turns back into "". A trailing name with no
	 * value is dropped. '_' is not turned back into '#', and the header attributes come back as
	 * ordinary keys.
	 */
	public static HashMap<String,String> createHashmapMessage(String message) {
		HashMap<String,String> map = new HashMap<String,String>();
		StringTokenizer st = new StringTokenizer(message,"#",false);
		String name = "";
		String item;
		boolean isName = true;
		while (st.hasMoreTokens()) {
			item = st.nextToken();
			if (isName) {
				name = item;
				isName = false;
			}
			else {
				if (item.equals("<<>>"))
					item = "";
				map.put(name,item);
				isName = true;
			}
		}
		return map;
	}

}
