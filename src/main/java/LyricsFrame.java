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


	public LyricsFrame(byte majorVersion, String frameId, byte[] contentBytes, boolean unsynchronised, int encodingFlags,
			int statusFlags) throws FrameParseException, UTF16FormatException, IOException {

		super(majorVersion, frameId, contentBytes, unsynchronised, encodingFlags, statusFlags);
	}
}
