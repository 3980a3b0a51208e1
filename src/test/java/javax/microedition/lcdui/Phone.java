package javax.microedition.lcdui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator without a display, with the JSR-75 file system in
 * a temporary user.home, and presses the commands of its screens on the event thread, as a user
 * would. It sits in this package to reach the commands and listeners that MicroEmulator keeps
 * package-private.
 */
public final class Phone {

	/**
	 * The folder that holds the roots c/ and e/.
	 */
	public final File fileSystem;
	public final MIDlet midlet;

	private Phone(File fileSystem, MIDlet midlet) {
		this.fileSystem = fileSystem;
		this.midlet = midlet;
	}

	public static Phone start(String midletClass) throws IOException {
		File home = Files.createTempDirectory("phone").toFile();
		File fileSystem = new File(home, ".microemulator/filesystem");
		new File(fileSystem, "c").mkdirs();
		new File(fileSystem, "e").mkdirs();
		System.setProperty("user.home", home.getPath());
		Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", midletClass});
		return new Phone(fileSystem, MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Runs action on the event thread after the events already queued, and waits for it.
	 */
	public void run(final Runnable action) {
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] failure = new Throwable[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					action.run();
				} catch (Throwable e) {
					failure[0] = e;
				}
				done.countDown();
			}
		});
		try {
			if (!done.await(20, TimeUnit.SECONDS)) {
				throw new AssertionError("the event thread did not answer");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	public Displayable current() {
		run(new Runnable() {
			public void run() {
			}
		});
		return Display.getDisplay(midlet).getCurrent();
	}

	public boolean hasCommand(String label) {
		return find(current().getCommands(), null, label) != null;
	}

	/**
	 * Presses the command of the current screen that has this label.
	 */
	public void press(String label) {
		final Displayable screen = current();
		final Command command = find(screen.getCommands(), null, label);
		if (command == null) {
			throw new AssertionError("no command " + label + " on " + screen.getTitle());
		}
		run(new Runnable() {
			public void run() {
				screen.getCommandListener().commandAction(command, screen);
			}
		});
	}

	/**
	 * Presses the command of an item, its default command among them.
	 */
	public void press(final Item item, String label) {
		final Command command = find(item.commands, item.defaultCommand, label);
		if (command == null) {
			throw new AssertionError("no command " + label + " on " + item.getLabel());
		}
		run(new Runnable() {
			public void run() {
				item.getItemCommandListener().commandAction(command, item);
			}
		});
	}

	/**
	 * Highlights the entry of the current list, as the arrow keys do.
	 */
	public List choose(String entry) {
		final List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				final int index = i;
				run(new Runnable() {
					public void run() {
						list.setSelectedIndex(index, true);
					}
				});
				return list;
			}
		}
		throw new AssertionError("no entry " + entry + " on " + list.getTitle());
	}

	/**
	 * Highlights the entry of the current list and presses the select key.
	 */
	public void select(String entry) {
		final List list = choose(entry);
		run(new Runnable() {
			public void run() {
				list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
			}
		});
	}

	private static Command find(Vector commands, Command extra, String label) {
		if (extra != null && extra.getLabel().equals(label)) {
			return extra;
		}
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label)) {
				return command;
			}
		}
		return null;
	}
}
