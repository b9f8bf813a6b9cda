// Stand-in for the maker's component library (com.st.components): merge of code generation
// settings maps (outer key -> (setting -> value)).
package com.st.components.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ValuesMap {

	private static final String SEPARATOR = ";";

	private ValuesMap() {
	}

	/**
	 * Returns a new map holding a and b merged key by key. Where both inner maps hold the same
	 * setting, the values are joined as a ";" list without repeats (a's items first, empty items
	 * dropped). null + null gives null. The arguments are not modified.
	 */
	public static HashMap<String, HashMap<String, String>> mergeSettings(HashMap<String, HashMap<String, String>> a,
			HashMap<String, HashMap<String, String>> b) {
		if (a == null && b == null) {
			return null;
		}
		HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
		if (a != null) {
			for (Map.Entry<String, HashMap<String, String>> entry : a.entrySet()) {
				result.put(entry.getKey(), copy(entry.getValue()));
			}
		}
		if (b != null) {
			for (Map.Entry<String, HashMap<String, String>> entry : b.entrySet()) {
				HashMap<String, String> inner = result.get(entry.getKey());
				if (inner == null) {
					result.put(entry.getKey(), copy(entry.getValue()));
				} else if (entry.getValue() != null) {
					for (Map.Entry<String, String> setting : entry.getValue().entrySet()) {
						String key = setting.getKey();
						if (inner.containsKey(key)) {
							inner.put(key, join(inner.get(key), setting.getValue()));
						} else {
							inner.put(key, setting.getValue());
						}
					}
				}
			}
		}
		return result;
	}

	private static HashMap<String, String> copy(HashMap<String, String> map) {
		return map == null ? null : new HashMap<String, String>(map);
	}

	/** "x;y" + "y;z" gives "x;y;z". */
	private static String join(String first, String second) {
		Set<String> items = new LinkedHashSet<String>();
		addItems(items, first);
		addItems(items, second);
		return String.join(SEPARATOR, items);
	}

	private static void addItems(Set<String> items, String list) {
		if (list == null) {
			return;
		}
		for (String item : list.split(SEPARATOR)) {
			String trimmed = item.trim();
			if (!trimmed.isEmpty()) {
				items.add(trimmed);
			}
		}
	}
}
