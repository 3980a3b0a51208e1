/*
 * Text box for naming a new folder, limited to 32 characters, with OK and Cancel commands sent to
 * the given listener. sanitize replaces the characters listed in INVALID_CHARS.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FolderNameBox extends TextBox {
    private static final char[] INVALID_CHARS = new char[]{'|', '\\', '?', '*', '<', '"', ':', '>', '/'};

    public static Command okCommand = new Command("Ок", Command.OK, 1);
    public static Command cancelCommand = new Command("Отмена", Command.BACK, 2);

    public FolderNameBox(CommandListener commandListener) {
        super("Новая папка", "", 32, TextField.ANY);

        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(commandListener);
	}

	public static String sanitize(String s) {
		final char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; ++i)
            for (int j = 0; j < FolderNameBox.INVALID_CHARS.length; ++j) {
                if (charArray[i] == FolderNameBox.INVALID_CHARS[j]) {
					charArray[i] = '-';
				}
            }
        // Only one trailing dash is cut, whether it was typed or came from a replacement. "a/b:"
        // becomes "a-b-" and then "a-b", while "a::" ends as "a-". An empty name stays empty.
        if (charArray.length > 0 && charArray[charArray.length - 1] == '-') {
			return new String(charArray, 0, charArray.length - 1);
		}
        return new String(charArray);
	}
}
