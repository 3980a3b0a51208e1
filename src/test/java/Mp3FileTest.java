import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;

import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mp3File on files in the emulator's JSR-75 file system.
 */
public class Mp3FileTest {

	/**
	 * Shared by every test; it must be started before any file is written, since its fileSystem
	 * folder is where the c/ root lives.
	 */
	private static Phone phone;

	@BeforeClass
	public static void startPhone() throws Exception {
		phone = Phone.start("Entagger");
	}

	private static File file(String name, byte[]... parts) throws Exception {
		return Mp3Bytes.write(new File(phone.fileSystem, "c/" + name), parts);
	}

	/**
	 * Only the file name is used, so the file must lie directly in c/.
	 */
	private static Mp3File open(File file) throws Exception {
		return new Mp3File("file:///c/" + file.getName());
	}

	/**
	 * Returns the first element and fails if another follows; an empty enumeration throws from
	 * nextElement.
	 */
	private static FrameSpec only(Enumeration frames) {
		FrameSpec spec = (FrameSpec) frames.nextElement();
		assertFalse(frames.hasMoreElements());
		return spec;
	}

	@Test
	public void readsAVersion3TagWithExtendedHeaderAndId3v1() throws Exception {
		// A size field of 6, not synchsafe, then six zero bytes; the 0x40 flag passed to tag()
		// marks that this header is present.
		byte[] extendedHeader = Mp3Bytes.concat(Mp3Bytes.size(6, false), new byte[6]);
		File file = file("v3.mp3", Mp3Bytes.tag(3, 0x40, extendedHeader,
				Mp3Bytes.frame(3, "TIT2", 0, Mp3Bytes.latin("\u00CF\u00F0\u00E8")),
				Mp3Bytes.frame(3, "TXXX", 0, Mp3Bytes.latin("key\0value")),
				Mp3Bytes.frame(3, "COMM", 0, Mp3Bytes.comment("eng", "", "Hi"))),
				Mp3Bytes.AUDIO, Mp3Bytes.id3v1());

		Mp3File mp3 = open(file);

		assertEquals("v3.mp3", mp3.getName());
		assertTrue(mp3.hasId3v1());
		assertTrue(mp3.hasId3v2());
		// ISO-8859-1 text is read as cp1251.
		assertEquals("При", mp3.getTag().getFrameSpec("TIT2").getText());
		// TXXX text is the part after the NUL, "value", not the key.
		assertEquals("value", mp3.getTag().getFrameSpec("TXXX").getText());
		FrameSpec comment = only(mp3.getTag().getCommentFrames());
		assertEquals("eng", comment.getLanguage());
		assertEquals("Hi", comment.getText());
		assertNull(mp3.getTag().getFrame("TPE1"));
	}

	@Test
	public void readsAVersion4TagWithSynchsafeSizesAndUnsynchronisedFrames() throws Exception {
		// The 200 characters plus the encoding byte make a 201-byte payload, above 127, so a
		// synchsafe size and a plain size differ.
		char[] longName = new char[200];
		Arrays.fill(longName, 'a');
		// Encoding 0, MIME type, picture type 3, description "front", then data FF 00 E0; dropping
		// the 00 after FF leaves two bytes, hence picture.length - 1 as the data length.
		byte[] picture = Mp3Bytes.concat(new byte[] {0}, "image/png\0".getBytes(), new byte[] {3}, "front\0".getBytes(),
				new byte[] {(byte) 0xFF, 0, (byte) 0xE0});
		File file = file("v4.mp3", Mp3Bytes.tag(4, 0,
				Mp3Bytes.frame(4, "TPE1", 0, Mp3Bytes.concat(new byte[] {3}, new String(longName).getBytes("UTF-8"))),
				// unsynchronised, with a data length indicator
				Mp3Bytes.frame(4, "APIC", 0x03, Mp3Bytes.concat(Mp3Bytes.size(picture.length - 1, true), picture)),
				Mp3Bytes.frame(4, "USLT", 0, Mp3Bytes.comment("rus", "", "Слова"))),
				Mp3Bytes.AUDIO);

		Mp3File mp3 = open(file);

		assertFalse(mp3.hasId3v1());
		assertEquals(new String(longName), mp3.getTag().getFrameSpec("TPE1").getText());
		FrameSpec apic = only(mp3.getTag().getPictureFrames());
		// Picture type 3 is turned into the description, while getText returns the stored
		// description string.
		assertEquals("Cover (front)", apic.getDescription());
		assertEquals("front", apic.getText());
		byte[] raw = apic.getFrame().getRawContent();
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xE0}, Arrays.copyOfRange(raw, raw.length - 2, raw.length));
		assertEquals("Слова", only(mp3.getTag().getLyricsFrames()).getText());
	}

	@Test
	public void keepsTheDescriptionAndTextOfAVersion4Utf8CommentThroughASave() throws Exception {
		File file = file("utf8.mp3", Mp3Bytes.tag(4, 0,
				Mp3Bytes.frame(4, "COMM", 0, Mp3Bytes.concat(new byte[] {3}, "engnote\0Коммент".getBytes("UTF-8")))),
				Mp3Bytes.AUDIO);

		Mp3File mp3 = open(file);
		mp3.save();

		// Reopens the file, so the assertions check the bytes on disk and not the tag held in
		// memory.
		FrameSpec comment = only(open(file).getTag().getCommentFrames());
		assertEquals("note", comment.getDescription());
		assertEquals("Коммент", comment.getText());
	}

	@Test
	public void savesTheEditedFramesInFrontOfTheAudioAndId3v1() throws Exception {
		byte[] id3v1 = Mp3Bytes.id3v1();
		File file = file("save.mp3", Mp3Bytes.tag(3, 0,
				Mp3Bytes.frame(3, "TIT2", 0, Mp3Bytes.latin("Old")),
				Mp3Bytes.frame(3, "TXXX", 0, Mp3Bytes.latin("key\0value"))),
				Mp3Bytes.AUDIO, id3v1);
		char[] longTitle = new char[100];
		Arrays.fill(longTitle, 'Ж');

		Mp3File mp3 = open(file);
		ID3Tag tag = mp3.getTag();
		tag.setFrame(new TextFrame("TIT2", new String(longTitle)));
		tag.removeFrame(tag.getFrame("TXXX"));
		tag.setFrame(new CommentFrame("eng", "note", "Новый"));
		tag.setFrame(new LyricsFrame("eng", "", "la la"));
		mp3.save();

		byte[] data = Files.readAllBytes(file.toPath());
		// Byte 3 is the major version in the ID3v2 header; a tag read as version 3 is saved as
		// version 3.
		assertEquals(3, data[3]);
		// 136 bytes are the AUDIO bytes followed by the 128-byte ID3v1 block, which must stay
		// unchanged at the end of the file.
		assertArrayEquals(Mp3Bytes.concat(Mp3Bytes.AUDIO, id3v1), Arrays.copyOfRange(data, data.length - 136, data.length));
		Mp3File saved = open(file);
		assertEquals(new String(longTitle), saved.getTag().getFrameSpec("TIT2").getText());
		assertNull(saved.getTag().getFrame("TXXX"));
		FrameSpec comment = only(saved.getTag().getCommentFrames());
		assertEquals("note", comment.getDescription());
		assertEquals("Новый", comment.getText());
		assertEquals("la la", only(saved.getTag().getLyricsFrames()).getText());

		File untagged = file("untagged.mp3", Mp3Bytes.AUDIO);
		mp3 = open(untagged);
		assertFalse(mp3.hasId3v2());
		mp3.getTag().setFrame(new TextFrame("TALB", "Album"));
		mp3.save();
		// A file that had no ID3v2 tag gets a version 4 header when saved.
		assertEquals(4, Files.readAllBytes(untagged.toPath())[3]);
		assertEquals("Album", open(untagged).getTag().getFrameSpec("TALB").getText());
	}

	@Test(expected = UTF16FormatException.class)
	public void aBadByteOrderMarkFails() throws Exception {
		// Encoding 1 (UTF-16), language "eng", then 12 34, which is neither FE FF nor FF FE, so
		// reading the comment must throw.
		byte[] badBom = {1, 'e', 'n', 'g', 0x12, 0x34, 0, 0};
		open(file("bom.mp3", Mp3Bytes.tag(3, 0, Mp3Bytes.frame(3, "COMM", 0, badBom)), Mp3Bytes.AUDIO));
	}
}
