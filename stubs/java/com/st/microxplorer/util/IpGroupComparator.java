package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): the order of the IP categories: alphabetical, case
// ignored, with the middleware and third-party categories last.

import java.util.Comparator;

public class IpGroupComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		int rank = Integer.compare(rank(a), rank(b));
		return rank != 0 ? rank : a.compareToIgnoreCase(b);
	}

	private static int rank(String group) {
		if (group.equalsIgnoreCase("ThirdParty")) {
			return 2;
		}
		return group.toLowerCase().startsWith("middleware") ? 1 : 0;
	}
}
