import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The frames of one ID3v2 tag, in the order in which they were read or added.
 */
public final class ID3Tag {

	public Vector frames = new Vector();


	/**
	 * Returns the first frame with this id, or null when the tag has none.
	 */
	public Id3Frame getFrame(String id) {
		for (int i = 0; i < frames.size(); i++) {
			Id3Frame frame = (Id3Frame) frames.elementAt(i);
			if (frame.getId().equals(id)) {
				return frame;
			}
		}
		return null;
	}


	/**
	 * Returns the text frame with this id, or null.
	 */
	public FrameSpec getFrameSpec(String id) {
		Id3Frame frame = getFrame(id);

		if (frame instanceof TextFrame) {
			return (FrameSpec) frame;
		}
		return null;
	}


	public Enumeration getCommentFrames() {
		return getFrames("COMM");
	}


	public Enumeration getLyricsFrames() {
		return getFrames("USLT");
	}


	public Enumeration getPictureFrames() {
		return getFrames("APIC");
	}


	private Enumeration getFrames(String id) {
		Vector result = new Vector();

		for (int i = 0; i < frames.size(); i++) {
			if (((Id3Frame) frames.elementAt(i)).getId().equals(id)) {
				result.addElement(frames.elementAt(i));
			}
		}
		return result.elements();
	}


	/**
	 * A text frame replaces the one with its id, except TXXX, which is always added. COMM and
	 * USLT replace the one with the same language and description. Anything else is added.
	 */
	public void setFrame(Id3Frame frame) {
		for (int i = 0; i < frames.size(); i++) {
			if (replaces(frame, (Id3Frame) frames.elementAt(i))) {
				frames.setElementAt(frame, i);
				return;
			}
		}
		frames.addElement(frame);
	}


	private static boolean replaces(Id3Frame frame, Id3Frame old) {
		if (!frame.getId().equals(old.getId())) {
			return false;
		}

		if (frame instanceof TextFrame) {
			return !frame.getId().equals("TXXX");
		}

		// Compared through FrameSpec, so that a blank description matches the "Comment" that
		// the editor hands back as its title.
		if (frame instanceof CommentFrame) {
			FrameSpec spec = (FrameSpec) frame, oldSpec = (FrameSpec) old;
			return spec.getLanguage().equals(oldSpec.getLanguage()) && spec.getDescription().equals(oldSpec.getDescription());
		}
		return false;
	}


	public void removeFrame(Id3Frame frame) {
		frames.removeElement(frame);
	}


	/**
	 * Reads a 4-byte synchsafe integer: 7 bits from each byte, most significant first.
	 */
	public static int readSize(InputStream stream) throws IOException {
		int size = 0;

		for (int i = 0; i < 4; i++) {
			size = (size << 7) | (stream.read() & 0x7F);
		}
		return size;
	}
}
