public final class IntArrayUtil {

	/**
	 * Tells whether both arrays have the same length and the same values in the same order.
	 */
	public static boolean areEqual(int[] a, int[] b) {
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}
}
