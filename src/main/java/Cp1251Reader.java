/*
 * Decodes bytes from a ByteArrayInputStream into chars one byte at a time, using decodeByte for
 * the mapping; the public stream field must be set before the first read.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;

public final class Cp1251Reader extends Reader {

	public ByteArrayInputStream stream;

	public final int read() {

		int result = this.stream.read();

		if (result == -1) {

			return -1;
		}

		return decodeByte(result);
	}


	public final int read(char[] cbuf) {

		return this.read(cbuf, 0, cbuf.length);
	}


	public final int read(char[] cbuf, int off, int len) {

		int result = 0;

		// Reading 5 chars with only 2 bytes left fills 2 and returns 2; -1 comes back only when no
		// char could be read at all.
		for (int i = off; i < off + len; i++) {
			int c = this.read();
			if (c != -1) {
				result++;
				cbuf[i] = (char)c;

			} else {
				if (result == 0) {
					result = -1;
				}
				break;
			}
		}

		return result;
	}


	public final void close() throws IOException {

		if (stream != null) {
			stream = null;
		}
	}
	
	
	// Maps the Cyrillic letters of cp1251 (0xC0..0xFF) to Unicode
	public static int decodeByte (int cp1251Byte) {
		
		int result;
		
		// For example, 0xC0 gives 1040 and 0xFF gives 1103, while any byte below 0xC0 is returned
		// as the same code point.
		if (cp1251Byte >= 0xC0) {
			
			result = cp1251Byte - 0xC0 + 1040;
			
		} else {
			
			result = cp1251Byte;
		}
		
		return result;
	}
}
