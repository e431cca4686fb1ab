/*
 * Maps an 11-character phone number to a carrier code by looking up its first three characters in
 * three fixed prefix tables, checked in the order MOBILE, UNICOM, TELECOM. Nothing checks that the
 * characters are digits.
 */
package net.sourceforge.gallarel.commons;

/**
 * 根据手机号号段判断运营商
 */
public final class TelephoneUtils {

	private static final String[] MOBILE = { "134", "135", "136", "137", "138", "139", "147", "150",
			"151", "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195",
			"197", "198" };
	private static final String[] UNICOM = { "130", "131", "132", "145", "155", "156", "166", "171",
			"175", "176", "185", "186", "196" };
	private static final String[] TELECOM = { "133", "149", "153", "173", "177", "180", "181", "189",
			"190", "191", "193", "199" };

	private TelephoneUtils() {
	}

	/**
	 * @return 1 中国移动，2 中国联通，3 中国电信，-1 未知
	 */
	public static int getTelCompany(String phone) {
		if (phone == null) {
			return -1;
		}
		if (phone.length() != 11) {
			return -1;
		}
		// For example, "13800138000" gives "138", which is found in MOBILE, so the result is 1. A
		// 12-digit number returns -1 before any lookup.
		String prefix = phone.substring(0, 3);
		if (contains(MOBILE, prefix)) {
			return 1;
		} else if (contains(UNICOM, prefix)) {
			return 2;
		} else if (contains(TELECOM, prefix)) {
			return 3;
		}
		return -1;
	}

	private static boolean contains(String[] prefixes, String prefix) {
		for (String p : prefixes) {
			if (p.equals(prefix)) {
				return true;
			}
		}
		return false;
	}
}
