import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits the text of one frame. The title is the frame's description; on OK, Entagger reads
 * frameSpec, the title and the string.
 */
public final class TagEditor extends TextBox {

	public FrameSpec frameSpec;


	/**
	 * frame is one that the tag form lists, so it is a FrameSpec. The size leaves room for long
	 * lyrics, as FrameEditForm's full text box does.
	 */
	public TagEditor(Id3Frame frame, String description, String text, CommandListener listener) {
		super(description, text, 65536, TextField.ANY);

		this.frameSpec = (FrameSpec) frame;

		this.addCommand(Entagger.okCommand);
		this.addCommand(Entagger.cancelCommand);
		this.setCommandListener(listener);
	}
}
