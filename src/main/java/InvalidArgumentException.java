/**
 * Unchecked IllegalArgumentException subtype, built with or without a message.
 */
public final class InvalidArgumentException extends IllegalArgumentException {
	public InvalidArgumentException() {
	}

    public InvalidArgumentException(String message) {
		super(message);
	}
}
