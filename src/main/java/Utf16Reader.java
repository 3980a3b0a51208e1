import java.io.IOException;
import java.io.InputStream;

/**
 * Reads UTF-16 text from stream, two bytes a char, in the byte order given.
 */
public final class Utf16Reader {

	private InputStream stream;
	private boolean littleEndian;


	public Utf16Reader(InputStream stream, boolean littleEndian) {
		this.stream = stream;
		this.littleEndian = littleEndian;
	}


	/**
	 * Returns the next char, or -1 when fewer than two bytes are left.
	 */
	public int read() throws IOException {
		int first = stream.read();
		int second = stream.read();

		if (first == -1 || second == -1) {
			return -1;
		}

		if (littleEndian) {
			return (second << 8) | first;
		}

		return (first << 8) | second;
	}
}
