package com.nortator.utils;

import java.util.List;
import java.util.Random;

public class MathUtil {
	private static final Random random = new Random();

	/** True for a non-empty string of decimal digits. */
	public static boolean isNumeric(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** The smallest of 1..max missing from list (null counts as empty), -1 when none is missing. */
	public static int getMinLackNum(List<Integer> list, int max) {
		// Makes one contains() scan per candidate, so the cost grows with max times the list size.
		for (int i = 1; i <= max; i++) {
			if (list == null || !list.contains(i)) {
				return i;
			}
		}
		return -1;
	}

	/** A random int from min to max, both included. */
	public static int getRandomInt(int min, int max) {
		// For example, (3, 5) gives min plus nextInt(3), so 3, 4 or 5. If min is greater than max,
		// the bound is not positive and nextInt throws.
		return min + random.nextInt(max - min + 1);
	}
}
