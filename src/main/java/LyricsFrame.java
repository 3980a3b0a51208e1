import java.io.IOException;

/**
 * USLT frame. It has COMM's layout (encoding, language, descriptor, text), so CommentFrame reads
 * and writes it.
 */
public final class LyricsFrame extends CommentFrame {

	public LyricsFrame(String language, String description, String text) {
		super(language, description, text);
		frameId = "USLT";
	}


	public LyricsFrame(byte majorVersion, String frameId, byte[] rawBytes, boolean unsynchronised, int statusFlags,
			int formatFlags) throws FrameParseException, UTF16FormatException, IOException {

		super(majorVersion, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
	}
}
