/**
 * Thrown when UTF-16 text starts with a byte order mark that is not recognised.
 */
public final class UTF16FormatException extends Exception {
	public UTF16FormatException(String message) {
		super(message);
	}
}
