package com.dalrolia.common.core.collection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A HashMap keyed by TimestampKey, which is a string key plus an optional subkey with a creation
 * time and a rising id. put() prunes the map once it reaches cleanSizeLimit entries.
 */
public class TimestampMap extends HashMap {

	private static final long serialVersionUID = -7154471641645742311L;
	private static final Log log = LogFactory.getLog(TimestampMap.class);

	public static final int DEFAULT_BEST_SIZE = 500;
	public static final int DEFAULT_CLEAN_SIZE_LIMIT = 700;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
	 */
	public static final int DEFAULT_KEEP_IN_CACHE_MS_DURATION = 1000 * 60 * 60 * 24;

	private int bestSize = DEFAULT_BEST_SIZE; // size number best should be about 70% of sizes
	private int cleanSizeLimit = DEFAULT_CLEAN_SIZE_LIMIT;
	private long msKeepInCache = DEFAULT_KEEP_IN_CACHE_MS_DURATION;

	private boolean limitedSize = true;
	private long timeId = 0;

	private boolean upperCaseMode = true;

	public TimestampMap() {
		// Delegating here sets limitedSize to false, so a default map prunes only by age.
		this(DEFAULT_BEST_SIZE, DEFAULT_CLEAN_SIZE_LIMIT, DEFAULT_KEEP_IN_CACHE_MS_DURATION);
	}

	public TimestampMap(int bestSize, int cleanSizeLimit, long msKeepIn) {
		this.bestSize = bestSize;
		this.cleanSizeLimit = cleanSizeLimit;
		this.msKeepInCache = msKeepIn;
		limitedSize = false; // the clean is not cyclic
	}

	public TimestampMap(int bestSize, long msKeepIn) {
		this.bestSize = bestSize;
		// Example: bestSize 500 gives cleanSizeLimit 1000.
		this.cleanSizeLimit = 2 * bestSize;
		this.msKeepInCache = msKeepIn;
		limitedSize = false; // the clean is not cyclic
	}

	private void doClean(long expiredTime) {
		Iterator iter = this.keySet().iterator();
		while (iter.hasNext()) {
			TimestampKey tk = (TimestampKey) iter.next();
			if (tk.getTimestamp() < expiredTime) {
				iter.remove();
			}
		}
	}

	private void doCleanLimitedSize(long expiredTime) {

		int newSize = this.size();
		// This is the lowest id to keep. With 700 entries and bestSize 500, the 200 lowest ids
		// are dropped, along with expired entries, until the size is back to 500.
		long minTimeId = minIdToKeep(newSize - bestSize);
		Iterator iter = this.keySet().iterator();
		while (iter.hasNext() && newSize > bestSize) {
			TimestampKey tk = (TimestampKey) iter.next();
			if (tk.getTimestamp() < expiredTime) {
				iter.remove();
				newSize--;
				continue;
			}
			if (tk.getId() < minTimeId) {
				iter.remove();
				newSize--;
				continue;
			}
		}
	}

	private long minIdToKeep(int dropCount) {
		if (dropCount <= 0)
			return Long.MIN_VALUE;
		if (dropCount >= this.size())
			return Long.MAX_VALUE;
		long[] ids = new long[this.size()];
		int i = 0;
		for (Iterator iter = this.keySet().iterator(); iter.hasNext();)
			ids[i++] = ((TimestampKey) iter.next()).getId();
		Arrays.sort(ids);
		return ids[dropCount];
	}

	/**
	 * Remove every entry whose main key matches the given key, whatever its subkey.
	 * 
	 * @param key the main key of the entries to remove
	 */
	public void removeKeyEntries(String key) {
		Iterator iter = this.keySet().iterator();
		while (iter.hasNext()) {
			TimestampKey tk = (TimestampKey) iter.next();
			// Stored keys are upper-cased in this mode, so the comparison ignores case. The
			// continue skips the exact match below.
			if (upperCaseMode) {
				if (tk.keyValue.equalsIgnoreCase(key))
					iter.remove();
				continue;
			}
			if (tk.keyValue.equals(key))
				iter.remove();
		}
	}

	// the class used to separate key in the map;
	private class TimestampKey {
		public String keyValue; // contains the key value
		public String subKeyValue; // contains the subkey value
		public long timestamp; // keep in memory the entry date
		public long id;
		public int hashcode = -1;

		public TimestampKey(String key) {
			this(key, null);
		}

		public TimestampKey(String key, String subKey) {
			if (upperCaseMode) {
				keyValue = (key == null ? null : key.toUpperCase());
				subKeyValue = (subKey == null ? null : subKey.toUpperCase());
			} else {
				keyValue = key;
				subKeyValue = subKey;
			}
			timeId = getNextTimeId();
			id = timeId;
			timestamp = System.currentTimeMillis();
		}

		public int hashCode() {
			// -1 means not yet computed. A key whose real hash is -1 is recomputed on every call.
			// keyValue must not be null.
			if (hashcode != -1)
				return hashcode;
			if (subKeyValue == null)
				hashcode = keyValue.hashCode();
			else
				hashcode = keyValue.hashCode() + subKeyValue.hashCode();
			return hashcode;
		}

		public boolean equals(Object aKey) {
			if (aKey == this)
				return true;
			if (!(aKey instanceof TimestampKey))
				return false;
			TimestampKey tk = (TimestampKey) aKey;
			if (tk.hashCode() != this.hashCode())
				return false;
			// Equality ignores timestamp and id, so a newly built key finds an entry stored
			// earlier.
			if (subKeyValue == null)
				return keyValue.equals(tk.keyValue) && tk.subKeyValue == null;
			else
				return keyValue.equals(tk.keyValue) && subKeyValue.equals(tk.subKeyValue);
		}

		public String toString() {
			if (subKeyValue == null)
				return keyValue;
			else
				return keyValue + "_" + subKeyValue;
		}

		/**
		 * @return the id
		 */
		public long getId() {
			return id;
		}

		/**
		 * @return the timestamp
		 */
		public long getTimestamp() {
			return timestamp;
		}

	}

	public Object put(Object key, Object value) {
		if (key instanceof TimestampKey) {
			return super.put(key, value);
		} else {
			// Other keys are stored under their toString() with no subkey.
			return put(key.toString(), null, value);
		}

	}

	public Object put(String key, String subKey, Object value) {
		// Pruning runs before the insert, so the map can hold cleanSizeLimit + 1 entries.
		if (this.size() >= cleanSizeLimit) {
			if (limitedSize) {
				doCleanLimitedSize(System.currentTimeMillis() - msKeepInCache);
			} else {
				doClean(System.currentTimeMillis() - msKeepInCache);
			}
		}
		TimestampKey tsk = new TimestampKey(key, subKey);
		// HashMap.put keeps the existing key object for an equal key. Removing first stores the
		// new key, which refreshes its timestamp and id.
		super.remove(tsk); // Clear the reference of the oreviously built key
		return super.put(tsk, value);
	}

	public Object get(Object key) {
		if (key instanceof TimestampKey) {
			return super.get(key);
		} else {
			return super.get(new TimestampKey(key.toString(), null));
		}
	}

	public Object get(String key, String subKey) {
		return super.get(new TimestampKey(key, subKey));
	}

	public Object remove(Object key) {
		if (key instanceof TimestampKey) {
			return super.remove(key);
		} else {
			return super.remove(new TimestampKey(key.toString(), null));
		}
	}

	public Object remove(String key, String subKey) {
		return super.remove(new TimestampKey(key, subKey));
	}

	public void clean(){
		// This prunes only by age, even when limitedSize is set.
		if (this.size() >= bestSize) {
			doClean(System.currentTimeMillis() - msKeepInCache);
		}
	}
	
	public boolean containsKey(Object key) {
		if (key instanceof TimestampKey) {
			return super.containsKey(key);
		} else {
			return super.containsKey(new TimestampKey(key.toString(), null));
		}
	}

	/**
	 * @return the boolean value that limit the size of this map at bestSize value. If true : when an input is entered
	 * in the map (put) and the map size is greater than cleanSizeLimit the map is reduce in order to contains only
	 * bestSize entries (the oldest keys are removed).
	 */
	public boolean isLimitedSize() {
		return limitedSize;
	}

	/**
	 * @param limitedSize if true, a put on a map holding cleanSizeLimit entries reduces it to bestSize entries
	 * (expired and oldest keys are removed); if false, only the entries older than msKeepInCache are removed.
	 */
	public void setLimitedSize(boolean limitedSize) {
		this.limitedSize = limitedSize;
	}

	protected long getLastTimeId() {
		return timeId;
	}

	protected long getNextTimeId() {
		// The id is incremented before it is returned, so the first id is 1.
		return ++timeId;
	}

	/**
	 * @return the upperCaseMode
	 */
	public boolean isUpperCaseMode() {
		return upperCaseMode;
	}

	/**
	 * @param upperCaseMode the upperCaseMode to set
	 */
	public void setUpperCaseMode(boolean upperCaseMode) {
		// Keys already stored keep their form. Only later keys and lookups follow the new mode.
		this.upperCaseMode = upperCaseMode;
	}
}
