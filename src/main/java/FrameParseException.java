/**
 * Thrown when a frame, or the tag around it, cannot be parsed.
 */
public final class FrameParseException extends Exception {
	public FrameParseException(String message) {
		super(message);
	}
}
