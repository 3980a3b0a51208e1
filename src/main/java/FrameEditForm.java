/*
 * Form for creating one new ID3 frame. A popup picks the kind. A text frame chooses among text
 * frame names not yet in the tag and takes a short value, while a comment or lyrics frame takes a
 * language, a description and a full text. The full text sits in a read-only StringItem and is
 * edited in a separate large TextBox reached through an item command; OK copies it back, and
 * either command returns to the form. buildFrame reads whichever items match the current type.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FrameEditForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener {
    private Display display;

    private Command editCommand = new Command("Редактировать", Command.SCREEN, 5);
    private TextBox fullTextBox = new TextBox("Полный текст", null, 65536, TextField.ANY);

    public FrameEditForm(ID3Tag id3Tag, Display display) {
        super("Новый фрейм");

        this.display = display;

        this.setItemStateListener(this);
        this.append(typeChoice);

        // Only frame types missing from id3Tag are offered, so the new frame cannot duplicate an
        // existing text frame. The list is built once, when the form is created.
        for (int i = 0; i < TextFrame.TEXT_FRAME_IDS.length; ++i) {
            final String id = TextFrame.TEXT_FRAME_IDS[i];
            if (id3Tag.getFrame(id) == null) {
                contentChoice.append(TextFrame.getFrameName(id), null);
            }
        }

        this.append(contentChoice);

        this.append(textField);

        this.textItem.addCommand(editCommand);
        this.textItem.setItemCommandListener(this);
        
        this.fullTextBox.addCommand(Entagger.okCommand);
        this.fullTextBox.addCommand(Entagger.cancelCommand);
        this.fullTextBox.setCommandListener(this);
    }

    public final void commandAction(Command command, Item item) {
        if (item == this.textItem && command == editCommand) {
            fullTextBox.setString(this.textItem.getText());
            display.setCurrent(fullTextBox);
        }
    }

    /**
     * Any change of type rebuilds the form from scratch and clears the value fields, so text typed
     * before switching is lost. Moving between comment and lyrics clears them too.
     */
    public final void itemStateChanged(Item item) {
        if (item == typeChoice) {
            if (this.typeChoice.getSelectedIndex() == 0) {
                this.deleteAll();
                this.append(this.typeChoice);
                this.append(this.contentChoice);
                this.textField.setString("");
                this.append(this.textField);
            } else {
                this.deleteAll();
                this.append(this.typeChoice);
                this.append(this.languageChoice);
                this.descriptionField.setString("");
                this.append(this.descriptionField);
                this.textItem.setText("");
				this.append(this.textItem);
			}
		}
	}

	/**
	 * Cancel discards the edit, so textItem keeps its previous text.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == this.fullTextBox) {
			if (command == Entagger.okCommand) {
				this.textItem.setText(fullTextBox.getString());
			}
			this.display.setCurrent(this);
		}
	}

	/**
	 * The selected content name is mapped back to its frame ID. Comment and lyrics frames take the
	 * 3-letter code of the selected language.
	 */
	public final Id3Frame buildFrame() {
		if (typeChoice.getSelectedIndex() == 0) {
			return new TextFrame(TextFrame.getFrameId(contentChoice.getString(contentChoice.getSelectedIndex())), textField.getString());
		} else if (typeChoice.getSelectedIndex() == 1) {
			return new CommentFrame(LANGUAGE_CODES[languageChoice.getSelectedIndex()], descriptionField.getString(), textItem.getText());
		} else {
			return new LyricsFrame(LANGUAGE_CODES[languageChoice.getSelectedIndex()], descriptionField.getString(), textItem.getText());
		}
	}

	private static final String[] TYPE_NAMES = {"Текст", "Комментарий", "Лирика"};
    private static final String[] LANGUAGE_NAMES = {"Английский", "Русский"};
    /**
     * Indexed by the position selected in languageChoice, so it must match LANGUAGE_NAMES in order
     * and length. The second name gives "rus".
     */
    private static final String[] LANGUAGE_CODES = {"eng", "rus"};
    /**
     * These initializers run before the constructor body, so the items already exist when the
     * constructor appends them.
     */
    private ChoiceGroup typeChoice = new ChoiceGroup("Тип", Choice.POPUP, TYPE_NAMES, null);
    private ChoiceGroup contentChoice = new ChoiceGroup("Контент", Choice.POPUP);
    /**
     * Text frame values are capped at 100 characters, while the description and the full text
     * allow 65536.
     */
    private TextField textField = new TextField("Текст\n", null, 100, TextField.ANY);
    private ChoiceGroup languageChoice = new ChoiceGroup("Язык", Choice.POPUP, LANGUAGE_NAMES, null);
	private TextField descriptionField = new TextField("Описание\n", null, 65536, TextField.ANY);
	private StringItem textItem = new StringItem("Полный текст\n", null);

}
