/*
 * A LinkedHashMap whose String keys are stored upper-cased, so lookups ignore case. The lookup,
 * put, remove and containsKey overrides, and the copying constructor, pass each key through
 * getKeyName before reaching the parent map. The filter methods use a second UpperCaseMap as a
 * dictionary from upper-cased names to real names, renaming the keys of another map.
 */
package com.dalrolia.common.core.collection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpperCaseMap<V> extends LinkedHashMap<String, V> {

	private static final long serialVersionUID = 3966377975697738028L;

	public UpperCaseMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public UpperCaseMap(int initialCapacity) {
		super(initialCapacity);
	}

	public UpperCaseMap() {
		super();
	}

	public UpperCaseMap(Map<String, V> m) {
		super();
		// Null keys are skipped; keys differing only in case, such as "Id" and "ID", collapse into
		// "ID", and the one met last in m's iteration order wins.
		Iterator<String> iter = m.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (key == null)
				continue;
			V value = m.get(key);
			super.put(getKeyName(key), value);

		}
	}

	public UpperCaseMap(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	/**
	 * Any object is keyed by its toString, so the integer 7 becomes "7".
	 */
	public static String getKeyName(Object key) {
		if (key == null)
			return null;
		else
			return key.toString().toUpperCase();
	}

	public boolean containsKey(Object key) {
		if (key == null)
			return false;
		else
			return super.containsKey(getKeyName(key));
	}

	public V get(Object key) {
		return super.get(getKeyName(key));
	}

	public V remove(Object key) {
		return super.remove(getKeyName(key));
	}

	public V put(String key, V value) {
		return super.put(getKeyName(key), value);
	}

	public V getRealName(UpperCaseMap<V> ucMap, String name) {
		String key = getKeyName(name);
		if (key == null) {
			return null;
		} else {
			return ucMap.get(key);
		}
	}

	/**
	 * Each key of t is looked up case-blind in ucMap, and the found value's toString becomes the
	 * new key: with ucMap {"NAME" -> "Name"} and t {"name" -> v} the result is {"Name" -> v}. Keys
	 * with no match in ucMap are dropped.
	 */
	public Map<String, V> mapFilter(UpperCaseMap<V> ucMap, Map<String, V> t) {
		Map<String, V> convertedMap = new LinkedHashMap<String, V>();
		if (t == null || ucMap == null)
			return convertedMap;
		Iterator<String> iter = t.keySet().iterator();
		while (iter.hasNext()) {
			String tKey = iter.next();
			if (tKey == null)
				continue;
			V name = getRealName(ucMap, tKey);
			if (name == null)
				continue;
			convertedMap.put(name.toString(), t.get(tKey));
		}
		return convertedMap;
	}

	public Map<String, V> upperMapFilter(UpperCaseMap<V> ucMap, Map<String, V> t) {

		Map<String, V> convertedMap = mapFilter(ucMap, t);
		if (t == null || ucMap == null) {
			return convertedMap;
		} else {

			// Every real name in ucMap that t did not supply is then added with a null value.
			Iterator<String> iter = ucMap.keySet().iterator();
			while (iter.hasNext()) {
				String ucKey = iter.next();
				if (ucKey == null)
					continue;
				V name = ucMap.get(ucKey);
				if (name == null)
					continue;
				if (convertedMap.containsKey(name))
					continue;
				convertedMap.put(name.toString(), null);
			}
			return convertedMap;
		}
	}

	public static <V> Map<String, V> upperCaseMapFilter(UpperCaseMap<V> ucMap, Map<String, V> t) {
		// The new instance only gives access to mapFilter, which reads none of its state.
		return new UpperCaseMap<V>().mapFilter(ucMap, t);
	}

}
