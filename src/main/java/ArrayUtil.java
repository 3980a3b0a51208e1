public final class ArrayUtil {

	/**
	 * Tells whether array holds a string equal to s.
	 */
	public static boolean contains(String s, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(s)) {
				return true;
			}
		}
		return false;
	}
}
