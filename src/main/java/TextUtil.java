public final class TextUtil {

	/**
	 * Turns a name written with '_' for a space into display text.
	 */
	public static String toDisplayText(String name) {
		return name.replace('_', ' ');
	}
}
