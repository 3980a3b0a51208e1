import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: builds the bytes of small MP3 files, an ID3v2 tag and its frames, a few bytes of
 * audio and an ID3v1 tag.
 */
final class Mp3Bytes {

	static final byte[] AUDIO = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 1, 2, 3, 4};

	static byte[] id3v1() {
		byte[] tag = new byte[128];
		tag[0] = 'T';
		tag[1] = 'A';
		tag[2] = 'G';
		tag[3] = 'x';
		return tag;
	}

	/**
	 * An ID3v2 tag of this major version and these header flags, with 10 bytes of padding.
	 */
	static byte[] tag(int version, int flags, byte[]... frames) {
		byte[] body = concat(concat(frames), new byte[10]);
		return concat(new byte[] {'I', 'D', '3', (byte) version, 0, (byte) flags}, size(body.length, true), body);
	}

	static byte[] frame(int version, String id, int formatFlags, byte[] content) {
		return concat(id.getBytes(), size(content.length, version == 4), new byte[] {0, (byte) formatFlags}, content);
	}

	/**
	 * Text in encoding 0 (ISO-8859-1), each char one byte.
	 */
	static byte[] latin(String text) {
		byte[] result = new byte[text.length() + 1];
		for (int i = 0; i < text.length(); i++) {
			result[i + 1] = (byte) text.charAt(i);
		}
		return result;
	}

	/**
	 * A COMM or USLT body: UTF-16 with a little endian BOM, language, description and text.
	 */
	static byte[] comment(String language, String description, String text) throws IOException {
		return concat(new byte[] {1}, language.getBytes(), utf16le(description), new byte[] {0, 0}, utf16le(text));
	}

	static byte[] utf16le(String text) throws IOException {
		return concat(new byte[] {(byte) 0xFF, (byte) 0xFE}, text.getBytes("UTF-16LE"));
	}

	static byte[] size(int size, boolean synchsafe) {
		int bits = synchsafe ? 7 : 8;
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			result[i] = (byte) ((size >> (bits * (3 - i))) & ((1 << bits) - 1));
		}
		return result;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	static File write(File file, byte[]... parts) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), concat(parts));
		return file;
	}
}
