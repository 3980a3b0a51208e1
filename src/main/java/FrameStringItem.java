/*
 * StringItem that keeps the Id3Frame it displays in a public field.
 */
import javax.microedition.lcdui.StringItem;

public final class FrameStringItem extends StringItem {
	public FrameStringItem(Id3Frame frame, String label, String text, int appearanceMode) {
		super(label, text, appearanceMode);
		this.frame = frame;
	}

	public Id3Frame frame;
}
