/*
 * Runs the tag editor MIDlet: it opens MP3 files, lists their ID3 frames on tagForm and lets the
 * user edit, add, delete or save frames or remove whole ID3v1/ID3v2 tags. startApp builds the
 * screens once. The consume methods load chosen paths into files, and updateTagForm rebuilds
 * tagForm from the tag of files[currentIndex]. The two commandAction methods dispatch screen and
 * item commands; the shared okCommand and cancelCommand are told apart by which screen sent them.
 * Every command that touches files is added only by updateTagForm, which runs only after a file
 * has parsed.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Entagger extends MIDlet implements CommandListener, ItemCommandListener {

	/**
	 * Guards startApp, which the MIDP lifecycle can call again when the application resumes after
	 * pauseApp, so the forms are not rebuilt or given duplicate items.
	 */
	private boolean started = false;
	private Display display = Display.getDisplay(this);
	private Alert errorAlert = new Alert("FIle parsing error", null, null, AlertType.ERROR);
	
	/**
	 * deleteForm holds at most one item at index 0, swapped between the ID3v1 and ID3v2 prompts;
	 * its OK handling reads that item to decide which tag to remove.
	 */
	private Form tagForm = new Form("Редактор тегов"),
				 deleteForm = new Form("Удалите все теги"),
				 saveForm = new Form("Сохранить изменения");
	
	private StringItem removeId3v2Item, removeId3v1Item;
	
	private Command exitCommand = new Command("Выход", Command.EXIT, 6),
					infoCommand = new Command("О программе", Command.SCREEN, 5),
					openCommand = new Command("Открыть", "Отрыть файл", Command.SCREEN, 3),
					removeId3v2Command = new Command("Удалить ID3v2", Command.SCREEN, 4),
					removeId3v1Command = new Command("Удалить ID3v1", Command.SCREEN, 5),
					reloadCommand = new Command("Перезагрузить файл", Command.SCREEN, 6),
					addTagCommand = new Command("Добарить тег", Command.SCREEN, 2),
					saveAllCommand = new Command("Сохранить все", Command.SCREEN, 1),
					editTagCommand = new Command("Редактировать тег", Command.ITEM, 1),
					deleteTagCommand = new Command("Удалить тег", Command.ITEM, 2);
	
	/**
	 * Static so other screens can add the same OK and Cancel commands; every OK and Cancel then
	 * arrives in this class's commandAction, whatever the screen.
	 */
	public static Command okCommand = new Command("OK", Command.OK, 0),
						  cancelCommand = new Command("Отмена", Command.CANCEL, 1);
	
	
	public static final String[] SUP_EXTS = new String[] {"mp3"};
	/**
	 * Indexed in parallel with SUP_EXTS; startApp loads slot 0, and a failed load leaves it null.
	 */
	public static final Image[] ICONS = new Image[SUP_EXTS.length];
	/**
	 * The order of these ids is the order in which their frames appear on tagForm.
	 */
	public static final String[] EDITABLE_TEXT_TAGS = new String[] {"TRCK", "TIT2", "TALB", "TDRL", "TPE1", "TPE2", "TPE4",
																    "TCON", "TSSE", "TXXX", "TCOP"};
	public static final String[] UNEDITABLE_TEXT_TAGS = new String[] {"TDTG"};
		
	private Mp3File[] files;
	/**
	 * Index into files of the file shown; consumeFilePath resets it to 0 before loading.
	 */
	private int currentIndex;
	

	public Entagger() {		
	 
	}

	
	public void startApp() {

		if (started) {
	        return;
	    }
		
		started = true;

		try {
			ICONS[0] = Image.createImage("/res/mp3.png");
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		tagForm.addCommand(exitCommand);
		tagForm.addCommand(openCommand);
		tagForm.setCommandListener(this);
		
		removeId3v1Item = new StringItem("", "Вы действительно хотите удалить ID3v1 тег?");
		removeId3v1Item.setLayout(Item.LAYOUT_CENTER);
		
		removeId3v2Item = new StringItem("", "Вы действительно хотите удалить ID3v2 тег?");
		removeId3v2Item.setLayout(Item.LAYOUT_CENTER);
		
		deleteForm.addCommand(okCommand);
		deleteForm.addCommand(cancelCommand);
		deleteForm.setCommandListener(this);
		
		StringItem saveItem = new StringItem("", "Вы действительно хотите изменить тег?");
		saveItem.setLayout(Item.LAYOUT_CENTER);
		saveForm.append(saveItem);
		saveForm.addCommand(okCommand);
		saveForm.addCommand(cancelCommand);
		saveForm.setCommandListener(this);
		
		display.setCurrent(tagForm);
	}

	
	public void pauseApp() {

	}

	
	public void destroyApp(boolean unconditional) {

	}
	
	
	/**
	 * Rebuilds the form from scratch on each call. Calling addCommand for a command already
	 * present has no effect in MIDP, so repeated refreshes do not duplicate the menu.
	 */
	private void updateTagForm() {
		tagForm.deleteAll();
		
		tagForm.append(new StringItem(files[currentIndex].getName(), "", Item.PLAIN));
		
		ID3Tag tag = files[currentIndex].getTag();
		
		boolean hasTags = false;
		
		hasTags |= addTextTagItems(EDITABLE_TEXT_TAGS, tag, true);
		
		hasTags |= addTextTagItems(UNEDITABLE_TEXT_TAGS, tag, false);
		
		hasTags |= addFrameItems(tag.getCommentFrames());
		hasTags |= addFrameItems(tag.getLyricsFrames());
		hasTags |= addFrameItems(tag.getPictureFrames());
		
		// Save is offered only when at least one frame item was listed.
		if (hasTags) {
			tagForm.addCommand(saveAllCommand);
		} else {
			tagForm.append(new StringItem("", "В данном файле нет тегов"));
			tagForm.removeCommand(saveAllCommand);
		}
		
		if (files[currentIndex].hasId3v1()) {
			tagForm.addCommand(removeId3v1Command);
		} else {
			tagForm.removeCommand(removeId3v1Command);
		}
		
		if (files[currentIndex].hasId3v2()) {
			tagForm.addCommand(removeId3v2Command);
		} else {
			tagForm.removeCommand(removeId3v2Command);
		}
		
		tagForm.addCommand(addTagCommand);
		tagForm.addCommand(reloadCommand);
		
		display.setCurrent(tagForm);
	}
	
	
	private boolean addTextTagItems(String [] tags, ID3Tag tag, boolean editable) {

		FrameSpec spec;
		boolean hasTags = false;
		
		for (int i = 0; i < tags.length; i++) {
			
			spec = tag.getFrameSpec(tags[i]);
			
			// Missing frames and frames with empty text get no item.
			if (spec != null && !spec.getText().equals("")) {					
				
				// The label ends in "\n", and the item edit handler strips that last char again;
				// "Title\n" becomes "Title".
				Item frameItem = new FrameStringItem(spec.getFrame(), spec.getDescription() + "\n", spec.getText(), Item.PLAIN);
				
				if (editable) {
					frameItem.setDefaultCommand(editTagCommand);
				}
				
				frameItem.addCommand(deleteTagCommand);
				frameItem.setItemCommandListener(this);
				
				tagForm.append(frameItem);
				hasTags = true;
			}
		}
		
		return hasTags;
	}
	
	
	private boolean addFrameItems(Enumeration frames) {
		boolean hasTags = false;
		
		// Unlike the text tags, every comment, lyrics and picture frame gets an item, even with
		// empty text, and each one is editable.
		while(frames.hasMoreElements()) {
			
			FrameSpec frame = (FrameSpec) frames.nextElement();
			Item frameItem = new FrameStringItem(frame.getFrame(), frame.getDescription() + "\n", frame.getText(), Item.PLAIN);
			frameItem.setDefaultCommand(editTagCommand);
			frameItem.addCommand(deleteTagCommand);
			frameItem.setItemCommandListener(this);
			tagForm.append(frameItem);
			
			hasTags = true;
		}
		
		return hasTags;
	}
	
	
	/**
	 * A file that fails to parse leaves its slot null, and files stays as it was until one parses,
	 * so tagForm and its commands keep to the file shown. Alert.FOREVER keeps the error up until
	 * dismissed, then tagForm returns.
	 */
	public void consumeFilePack(String[] paths) {
				
		Mp3File[] newFiles = new Mp3File[paths.length];
		
		// files and currentIndex switch to the new pack as soon as its first file parses. Each
		// successful file then redraws the form, so after the loop the form shows
		// files[currentIndex].
		for (int i = 0; i < paths.length; i++) {
			try {
				newFiles[i] = new Mp3File(paths[i]);
				files = newFiles;
				updateTagForm();
				
			} catch (IOException e) {
				errorAlert.setString("IOException: " + e.getMessage());
				errorAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(errorAlert, tagForm);
							
				e.printStackTrace();
				
			} catch (FrameParseException e) {
				errorAlert.setString("FrameParseException: " + e.getMessage());
				errorAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(errorAlert, tagForm);
				
				e.printStackTrace();
				
			} catch (UTF16FormatException e) {
				errorAlert.setString("UTF16DataFormatException: " + e.getMessage());
				errorAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(errorAlert, tagForm);
				
				e.printStackTrace();
			}
		}
	}


	public void consumeFilePath(String path) {
		currentIndex = 0;
		
		this.consumeFilePack(new String[] {path});
		
	}


	/**
	 * Takes no action on the folder and just returns to tagForm.
	 */
	public void consumeFolderPath(String path) {
		this.resume();
	}
	
	
	public void resume() {
		display.setCurrent(tagForm);
	}
	

	public void commandAction(Command command, Displayable displayable) {
		
		if (command == exitCommand) {
			this.notifyDestroyed();
			
		} else if (command == addTagCommand) {
			
			FrameEditForm addTagForm = new FrameEditForm(files[currentIndex].getTag(), display);
			
			addTagForm.addCommand(okCommand);
			addTagForm.addCommand(cancelCommand);
			addTagForm.setCommandListener(this);
			
			display.setCurrent(addTagForm);
			
		} else if (command == saveAllCommand) {
				
				display.setCurrent(saveForm);		
			
		} else if (command == openCommand) {
			FileBrowser browser = new FileBrowser(this, 0, display, SUP_EXTS, ICONS);
			display.setCurrent(browser);
			
		} else if (command == removeId3v1Command) {
			
			// Reuses the single slot of deleteForm, putting in the ID3v1 prompt only if a
			// different item is there.
			if (deleteForm.size() != 0) {
				
				if (!deleteForm.get(0).equals(removeId3v1Item)) {
					deleteForm.set(0, removeId3v1Item);
				}
				
			} else {

				deleteForm.append(removeId3v1Item);
			}
			
			display.setCurrent(deleteForm);
			
		} else if (command == removeId3v2Command) {
			
			if (deleteForm.size() != 0) {
				if (!deleteForm.get(0).equals(removeId3v2Item)) {
					deleteForm.set(0, removeId3v2Item);
				}
			} else {
				deleteForm.append(removeId3v2Item);
			}
			
			display.setCurrent(deleteForm);
			
		} else if (command == reloadCommand) {
			
			files[currentIndex].reload();
			updateTagForm();
				
		} else if (command == okCommand) {
			if (displayable instanceof FrameEditForm) {
				FrameEditForm form = (FrameEditForm) displayable;
				files[currentIndex].getTag().setFrame(form.buildFrame());
				updateTagForm();
				
			} else if (displayable instanceof TagEditor) {
				
				TagEditor editor = (TagEditor) displayable;
				FrameSpec frameSpec = editor.frameSpec;
				
				// Text frames are replaced by a new TextFrame with the same id and the edited
				// string; the old TXXX frame is removed explicitly first.
				if (frameSpec.getId().charAt(0) == 'T') {
				
					if (frameSpec.getId().equals("TXXX")) {
						files[currentIndex].getTag().removeFrame(frameSpec.getFrame());
					}
					
					files[currentIndex].getTag().setFrame(new TextFrame(frameSpec.getId(), editor.getString()));
					
				} else {
					// Comment and lyrics frames keep their language and take the editor title as
					// description; frames with other ids are left unchanged, but the form is still
					// redrawn.
					if(frameSpec.getId().equals("COMM")) {
						
						files[currentIndex].getTag().setFrame(new CommentFrame(frameSpec.getLanguage(), 
															editor.getTitle(), 
															editor.getString()));
						
					}else if(frameSpec.getId().equals("USLT")) {
						
						files[currentIndex].getTag().setFrame(new LyricsFrame(frameSpec.getLanguage(), 
															editor.getTitle(), 
															editor.getString()));					
					}
				}
				
				updateTagForm();
			
			} else if (displayable == deleteForm) {
				
				// The ID3v2 prompt in slot 0 removes only the ID3v2 tag; any other prompt removes
				// only ID3v1. The matching menu command is then dropped without a full redraw.
				if (deleteForm.get(0).equals(removeId3v2Item)) {
					
					files[currentIndex].removeTags(false, true);
					tagForm.removeCommand(removeId3v2Command);
					
				} else {
					
					files[currentIndex].removeTags(true, false);
					tagForm.removeCommand(removeId3v1Command);
				}
				
				display.setCurrent(tagForm);
				
			} else if (displayable == saveForm) {
				files[currentIndex].save();
				display.setCurrent(tagForm);
			}
			
		} else if (command == cancelCommand) {
			display.setCurrent(tagForm);
		}
	}


	public void commandAction(Command command, Item item) {
		if (command == editTagCommand) {
			
			if (item instanceof FrameStringItem) {
				
				FrameStringItem frameItem = (FrameStringItem) item;
				
				// The frame item's label minus its trailing "\n" becomes the editor title, which
				// the OK handler later uses as the new description.
				TagEditor editor = new TagEditor 
								(frameItem.frame,
								 frameItem.getLabel().substring(0, 
								 frameItem.getLabel().length() - 1), 
								 frameItem.getText(), 
								 this);
				
				display.setCurrent(editor);
			}
			
		} else if (command == deleteTagCommand) {
			
			if (item instanceof FrameStringItem) {
				FrameStringItem frameItem = (FrameStringItem) item;
				// The frame is removed from the tag and only its item from the form; the rest of
				// tagForm is not rebuilt.
				files[currentIndex].getTag().removeFrame(frameItem.frame);
				removeItemFromForm(frameItem);
			}
		}
	}
	
	
	private void removeItemFromForm(Item item) {
		
		// Items are compared by identity, so only the exact item is deleted, and only the first
		// match.
		for (int i = 0; i < tagForm.size(); i++) {
			
			if (tagForm.get(i).equals(item)) {
				
				tagForm.delete(i);
				return;
			}
		}
	}
}
