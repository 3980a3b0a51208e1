/*
 * Drives the MIDlet in the emulator through the commands and list entries of its screens, on small
 * MP3 files written under c/ of the phone's file system. It then checks the tag form's text, and
 * what was saved by reading the files back with Mp3File or as raw bytes. One phone serves the
 * whole class, so every test shares its screens and files and uses its own file names.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet in the emulator, driven by the commands of its screens on MP3 files in c/.
 */
public class EntaggerTest {

	private static Phone phone;

	@BeforeClass
	public static void startPhone() throws Exception {
		phone = Phone.start("Entagger");
	}

	private static File file(String path, byte[]... parts) throws Exception {
		return Mp3Bytes.write(new File(phone.fileSystem, "c/" + path), parts);
	}

	/**
	 * A file with a text frame, TXXX, a comment, lyrics, a picture and an ID3v1 tag.
	 */
	private static File fullFile(String name) throws Exception {
		// Picture body: encoding 0, the MIME type and its zero, then the picture type byte, an
		// empty description's zero and two bytes of image data.
		byte[] picture = Mp3Bytes.concat(new byte[] {0}, "image/png\0".getBytes(), new byte[] {3, 0, 1, 2});
		return file(name, Mp3Bytes.tag(3, 0,
				Mp3Bytes.frame(3, "TIT2", 0, Mp3Bytes.latin("Song")),
				Mp3Bytes.frame(3, "TXXX", 0, Mp3Bytes.latin("key\0value")),
				Mp3Bytes.frame(3, "COMM", 0, Mp3Bytes.comment("eng", "", "Good")),
				Mp3Bytes.frame(3, "USLT", 0, Mp3Bytes.comment("eng", "", "La la")),
				Mp3Bytes.frame(3, "APIC", 0, picture)),
				Mp3Bytes.AUDIO, Mp3Bytes.id3v1());
	}

	/**
	 * Opens c/name through Открыть and returns the tag form.
	 */
	private static Form open(String name) {
		browse(name);
		return (Form) phone.current();
	}

	private static void browse(String name) {
		// Goes from the tag form to the roots, into c/, then selects name, which opens a file or
		// enters a folder such as music/.
		phone.press("Открыть");
		phone.select("c/");
		phone.select(name);
	}

	/**
	 * Appends each item's label, text and a '|'; labels end in a newline, so a title reads
	 * "Название\nSong|". Any item that is not a StringItem fails the cast.
	 */
	private static String text(Form form) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			StringItem item = (StringItem) form.get(i);
			result.append(item.getLabel()).append(item.getText()).append('|');
		}
		return result.toString();
	}

	private static Item item(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			// Labels carry a trailing newline, and the first match in form order wins, so
			// "Comment" finds the comment before the lyrics.
			if (form.get(i).getLabel().equals(label + "\n")) {
				return form.get(i);
			}
		}
		throw new AssertionError("no item " + label + " in " + text(form));
	}

	private static void edit(Form form, String label, String text) {
		phone.press(item(form, label), "Редактировать тег");
		TextBox editor = (TextBox) phone.current();
		// The editor's title is the bare description, without the label's newline.
		assertEquals(label, editor.getTitle());
		editor.setString(text);
		phone.press("OK");
	}

	private static Mp3File read(File file) throws Exception {
		return new Mp3File("file:///c/" + file.getName());
	}

	@Test
	public void browsesIntoAFolderAndOpensAnMp3There() throws Exception {
		file("music/song.mp3", Mp3Bytes.tag(4, 0, Mp3Bytes.frame(4, "TIT2", 0, Mp3Bytes.latin("Song"))), Mp3Bytes.AUDIO);
		file("music/notes.txt", new byte[] {1});

		phone.press("Открыть");
		List list = (List) phone.current();
		assertEquals("c/", list.getString(0));
		assertEquals("e/", list.getString(1));
		phone.select("c/");
		phone.select("music/");
		// music/ lists only .. and song.mp3: notes.txt has no accepted extension, and the MP3 gets
		// its icon at index 1.
		assertEquals(2, list.size());
		assertNotNull(list.getImage(1));
		// From /c/music/ the first .. leads to /c/, the second from that root back to the roots.
		phone.select("..");
		phone.select("..");
		assertEquals("c/", list.getString(0));
		phone.press("Закрыть");
		assertEquals("Редактор тегов", phone.current().getTitle());

		// Here browse enters music/ as a folder, so the file is picked with one more select.
		browse("music/");
		phone.select("song.mp3");
		assertEquals("song.mp3|Название\nSong|", text((Form) phone.current()));
		assertTrue(phone.hasCommand("Сохранить все"));
	}

	@Test
	public void editsEachKindOfFrame() throws Exception {
		Form form = open(fullFile("edit.mp3").getName());

		edit(form, "Название", "Новое");
		edit(form, "Пользовательский текст", "other");
		edit(form, "Comment", "Bad");
		String before = text(form);
		// Editing the picture changes nothing shown, as the unchanged text proves.
		edit(form, "Cover (front)", "ignored");

		assertEquals(before, text(form));
		// Lyrics with a blank description are titled Comment too, so the edit above reached the
		// first Comment item, the COMM frame.
		assertEquals("edit.mp3|Название\nНовое|Пользовательский текст\nother|Comment\nBad|Comment\nLa la|Cover (front)\n|", before);
	}

	@Test
	public void editsLyricsAndSavesAllToTheFile() throws Exception {
		File file = fullFile("save.mp3");
		Form form = open(file.getName());
		// Index 4 is the lyrics, after file name, title, TXXX and comment; by label the comment
		// would be found instead.
		phone.press(form.get(4), "Редактировать тег");
		((TextBox) phone.current()).setString("Na na");
		phone.press("OK");

		// Сохранить все asks for confirmation first; only its OK writes the file.
		phone.press("Сохранить все");
		assertEquals("Сохранить изменения", phone.current().getTitle());
		phone.press("OK");

		Mp3File saved = read(file);
		assertEquals("Na na", ((FrameSpec) saved.getTag().getLyricsFrames().nextElement()).getText());
		String shown = text(form);
		assertEquals(shown, text(open(file.getName())));
	}

	@Test
	public void deletesAFrameFromTheFormAndTheTag() throws Exception {
		File file = fullFile("delete.mp3");
		Form form = open(file.getName());

		// Удалить тег drops the item from the form at once; the frame leaves the file only on
		// save.
		phone.press(item(form, "Название"), "Удалить тег");
		assertFalse(text(form).contains("Song"));
		phone.press("Сохранить все");
		phone.press("OK");

		assertNull(read(file).getTag().getFrame("TIT2"));
	}

	@Test
	public void addsATextFrameACommentAndLyrics() throws Exception {
		Form form = open(file("add.mp3", Mp3Bytes.tag(3, 0, Mp3Bytes.frame(3, "TIT2", 0, Mp3Bytes.latin("Song"))), Mp3Bytes.AUDIO).getName());

		phone.press("Добарить тег");
		final Form addForm = (Form) phone.current();
		final ChoiceGroup content = (ChoiceGroup) addForm.get(1);
		for (int i = 0; i < content.size(); i++) {
			// A text frame the file already has, here TIT2, is not offered again.
			assertFalse(content.getString(i).equals("Название"));
		}
		phone.run(new Runnable() {
			public void run() {
				for (int i = 0; i < content.size(); i++) {
					content.setSelectedIndex(i, content.getString(i).equals("Альбом"));
				}
				((TextField) addForm.get(2)).setString("Album");
			}
		});
		phone.press("OK");
		assertTrue(text(form).contains("Альбом\nAlbum|"));

		addLongText(1, "note", "Comment text");
		addLongText(2, "", "Lyrics text");
		// Blank lyrics description is titled Comment, while the comment keeps its note.
		assertTrue(text(form).endsWith("|note\nComment text|Comment\nLyrics text|"));
	}

	/**
	 * Adds a comment (type 1) or lyrics (type 2), with the text typed in the full text box.
	 */
	private static void addLongText(final int type, final String description, String text) {
		phone.press("Добарить тег");
		final Form addForm = (Form) phone.current();
		phone.run(new Runnable() {
			public void run() {
				ChoiceGroup typeChoice = (ChoiceGroup) addForm.get(0);
				// Selection set from code fires no listener in LCDUI, so the change is sent by
				// hand to switch the form to that type.
				typeChoice.setSelectedIndex(type, true);
				typeChoice.notifyStateChanged();
				((TextField) addForm.get(2)).setString(description);
			}
		});
		// Item 3 opens the full text box; its OK returns to the add form, and the second OK adds
		// the frame.
		phone.press(addForm.get(3), "Редактировать");
		((TextBox) phone.current()).setString(text);
		phone.press("OK");
		assertEquals(addForm, phone.current());
		phone.press("OK");
	}

	@Test
	public void removesId3v1AndId3v2() throws Exception {
		File file = fullFile("remove.mp3");
		byte[] data = Files.readAllBytes(file.toPath());
		open(file.getName());

		phone.press("Удалить ID3v1");
		// Отмена on the confirmation must leave the file byte for byte.
		phone.press("Отмена");
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		phone.press("Удалить ID3v1");
		phone.press("OK");
		assertFalse(phone.hasCommand("Удалить ID3v1"));
		assertFalse(read(file).hasId3v1());
		assertTrue(read(file).hasId3v2());

		phone.press("Удалить ID3v2");
		phone.press("OK");
		assertFalse(phone.hasCommand("Удалить ID3v2"));
		// With both tags removed, only the audio bytes remain.
		assertArrayEquals(Mp3Bytes.AUDIO, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void reloadDropsUnsavedEdits() throws Exception {
		Form form = open(fullFile("reload.mp3").getName());
		String shown = text(form);
		edit(form, "Название", "Changed");
		phone.press(item(form, "Comment"), "Удалить тег");

		phone.press("Перезагрузить файл");

		// Reload rereads the file, so the changed title and the deleted comment come back.
		assertEquals(shown, text(form));
	}

	@Test
	public void aFileThatFailsToParseShowsTheErrorAndTheFormStaysUsable() throws Exception {
		// A ZZZZ frame makes parsing fail, and the alert's text starts with FrameParseException.
		file("broken.mp3", Mp3Bytes.tag(3, 0, Mp3Bytes.frame(3, "ZZZZ", 0, new byte[] {0})), Mp3Bytes.AUDIO);

		browse("broken.mp3");
		Alert alert = (Alert) phone.current();
		assertTrue(alert.getString().startsWith("FrameParseException"));
		phone.press("OK");

		assertEquals("Редактор тегов", phone.current().getTitle());
		Form form = open(fullFile("good.mp3").getName());
		assertTrue(text(form).startsWith("good.mp3|"));

		// The picture type byte is missing after the MIME type; the form's commands stay on good.mp3.
		file("nopicturetype.mp3", Mp3Bytes.tag(3, 0, Mp3Bytes.frame(3, "APIC", 0, Mp3Bytes.concat(new byte[] {0}, "image/png\0".getBytes()))), Mp3Bytes.AUDIO);
		browse("nopicturetype.mp3");
		assertTrue(((Alert) phone.current()).getString().startsWith("FrameParseException"));
		phone.press("OK");
		phone.press("Перезагрузить файл");
		assertTrue(text(form).startsWith("good.mp3|"));
	}

	@Test
	public void makesAFolderWithAForbiddenCharacterThenDeletesIt() throws Exception {
		phone.press("Открыть");
		phone.select("c/");
		phone.press("Новая папка");
		((TextBox) phone.current()).setString("a:b?");
		// The name a:b? is expected to become the folder a-b.
		phone.press("Ок");

		File folder = new File(phone.fileSystem, "c/a-b");
		assertTrue(folder.isDirectory());
		phone.press("Новая папка");
		phone.press("Ок");
		assertTrue(phone.current() instanceof List);
		// With a-b/ chosen, Удалить deletes it and the list is rebuilt without it.
		phone.choose("a-b/");
		phone.press("Удалить");
		assertFalse(folder.exists());
		List list = (List) phone.current();
		for (int i = 0; i < list.size(); i++) {
			assertFalse(list.getString(i).equals("a-b/"));
		}
		phone.press("Закрыть");
	}

	@Test
	public void aFolderThatCannotBeOpenedShowsAMessage() throws Exception {
		File folder = new File(phone.fileSystem, "c/gone");
		folder.mkdirs();
		phone.press("Открыть");
		phone.select("c/");
		// Deleted after c/ is listed, so gone/ still shows but cannot be opened.
		folder.delete();

		phone.select("gone/");
		assertEquals("Не удалось открыть папку", ((Alert) phone.current()).getString());
		phone.press("OK");

		// The failed open restores the path to /c/, where lastIndexOf('/', 1) is 0, so .. gives
		// "/" and the roots; from /c/gone/ it would give /c/, whose list starts with ..
		phone.select("..");
		assertEquals("c/", ((List) phone.current()).getString(0));
		phone.press("Закрыть");
	}
}
