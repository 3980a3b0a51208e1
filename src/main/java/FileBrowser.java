import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Lists the roots of the file system, then folders and the files whose extension is in exts. In
 * mode 0 selecting a file hands its URL to Entagger.consumeFilePath.
 */
public final class FileBrowser extends List implements CommandListener {

	/**
	 * The entry that leads to the parent folder, or from a root to the roots.
	 */
	private static final String UP_ENTRY = "..";

	private Entagger midlet;
	private int mode;
	private Display display;
	private String[] exts;
	private Image[] icons;

	private FileSystemHelper helper = new FileSystemHelper(this);

	/**
	 * "/" for the roots, otherwise a folder such as "/c/music/"; previousPath is shown again when
	 * path cannot be opened.
	 */
	private String path = "/", previousPath = "/";

	private Command closeCommand = new Command("Закрыть", Command.BACK, 1),
					newFolderCommand = new Command("Новая папка", Command.SCREEN, 2),
					deleteCommand = new Command("Удалить", Command.SCREEN, 3);

	private Alert errorAlert = new Alert("Ошибка", null, null, AlertType.ERROR);


	public FileBrowser(Entagger midlet, int mode, Display display, String[] exts, Image[] icons) {
		super("Файлы", List.IMPLICIT);

		this.midlet = midlet;
		this.mode = mode;
		this.display = display;
		this.exts = exts;
		this.icons = icons;

		this.addCommand(closeCommand);
		this.addCommand(newFolderCommand);
		this.addCommand(deleteCommand);
		this.setCommandListener(this);

		open("/");
	}


	private void open(String newPath) {
		previousPath = path;
		path = newPath;

		try {
			helper.listDirectory(newPath);
		} catch (IOException e) {
			// listDirectory has already called showList with null.
			e.printStackTrace();
		}
	}


	/**
	 * Called by FileSystemHelper with the entries of path, or with null when it could not be
	 * opened; then the user is told and the previous list stays.
	 */
	public void showList(Enumeration entries, boolean roots) {
		if (entries == null) {
			path = previousPath;
			errorAlert.setString("Не удалось открыть папку");
			errorAlert.setTimeout(Alert.FOREVER);
			display.setCurrent(errorAlert, this);
			return;
		}

		this.deleteAll();

		if (!roots) {
			this.append(UP_ENTRY, null);
		}

		while (entries.hasMoreElements()) {
			String name = (String) entries.nextElement();

			if (name.endsWith("/")) {
				this.append(name, null);
			} else {
				for (int i = 0; i < exts.length; i++) {
					if (name.toLowerCase().endsWith("." + exts[i])) {
						this.append(name, icons[i]);
					}
				}
			}
		}
	}


	public void commandAction(Command command, Displayable displayable) {
		if (displayable instanceof FolderNameBox) {

			if (command == FolderNameBox.okCommand) {
				try {
					FileSystemHelper.createDirectory("file://" + path + FolderNameBox.sanitize(((FolderNameBox) displayable).getString()) + "/");
				} catch (IOException e) {
					e.printStackTrace();
				}
				open(path);
			}
			display.setCurrent(this);

		} else if (command == closeCommand) {
			midlet.resume();

		} else if (command == newFolderCommand) {
			display.setCurrent(new FolderNameBox(this));

		} else if (getSelectedIndex() < 0) {
			return;

		} else if (command == deleteCommand) {
			String name = getString(getSelectedIndex());

			if (!name.equals(UP_ENTRY)) {
				try {
					FileSystemHelper.deleteFile("file://" + path + name);
				} catch (IOException e) {
					e.printStackTrace();
				}
				open(path);
			}

		} else if (command == List.SELECT_COMMAND) {
			String name = getString(getSelectedIndex());

			if (name.equals(UP_ENTRY)) {
				open(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
			} else if (name.endsWith("/")) {
				open(path + name);
			} else if (mode == 0) {
				midlet.consumeFilePath("file://" + path + name);
			}
		}
	}
}
