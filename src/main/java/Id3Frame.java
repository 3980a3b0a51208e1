/*
 * Models one ID3v2 frame read from a tag, for versions 3 and 4. createFrame checks the frame ID
 * against known lists and picks a subclass by ID. The constructor decodes the version-specific
 * flag bits, undoes unsynchronisation if asked, and leaves dataStream past any group byte and data
 * length indicator. The body is then read from this shared stream: parseContent takes the rest as
 * raw bytes, while readEncoding and readText advance it one field at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Id3Frame {

	// Id фреймов

	public static final String[] ALL_FRAME_IDS = new String[]{
		"AENC", "APIC", "COMM", "COMR", "ENCR", "ETCO", "GEOB", "GRID",
		"LINK", "MCDI", "MLLT", "OWNE", "PRIV", "PCNT", "POPM", "POSS",
		"RBUF", "RVRB", "SYLT", "SYTC", "TALB", "TBPM", "TCOM", "TCON",
		"TCOP", "TDLY", "TENC", "TEXT", "TFLT", "TIME", "TIT1", "TIT2",
		"TIT3", "TKEY", "TLAN", "TLEN", "TMED", "TOAL", "TOFN", "TOLY",
		"TOPE", "TOWN", "TPE1", "TPE2", "TPE3", "TPE4", "TPOS", "TPUB",
		"TRCK", "TRSN", "TRSO", "TSRC", "TSSE", "TXXX", "UFID", "USER",
		"USLT", "WCOM", "WCOP", "WOAF", "WOAR", "WOAS", "WORS", "WPAY",
		"WPUB", "WXXX"
	};

	/**
	 * These IDs are accepted by createFrame only for the matching version, in addition to
	 * ALL_FRAME_IDS.
	 */
	public static final String[] V23_ONLY_IDS = new String[]{
		"EQUA", "IPLS", "RVAD", "TDAT", "TIME", "TORY", "TRDA", "TSIZ", "TYER"
	};

	public static final String[] V24_ONLY_IDS = new String[]{
		"ASPI", "EQU2", "RVA2", "SEEK", "SIGN", "TDEN", "TDOR", "TDRC",
		"TDRL", "TDTG", "TIPL", "TMCL", "TMOO", "TPRO", "TSOA", "TSOP",
		"TSOT", "TSST"
	};

	public static final String[] AUDIO_FRAME_IDS = new String[]{
		"TALB", "TCOP", "TCON", "TIT2", "TYER", "TPE1", "TPE2", "TPE4", "TSSE",
		"TRCK", "TXXX", "TDRL", "TDTG", "COMM", "APIC", "SEEK", "USLT"
	};

	public static char NULL_CHAR = '\000';

	/**
	 * Positions match the encoding byte that readEncoding maps, from 0 for ISO-8859-1 to 3 for
	 * UTF-8. readText compares its argument against these strings.
	 */
	public static final String[] ENCODING_NAMES = {
		"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"
	};

	/**
	 * Kept as ints from 0 to 255 so they compare directly with the values InputStream.read
	 * returns.
	 */
	public static final int[] BOM_LITTLE_ENDIAN = {0xFF, 0xFE};

	public static final int[] BOM_BIG_ENDIAN = {0xFE, 0xFF};

	private static final int[] ZERO_BOM = {0, 0};

	/**
	 * An ID outside ALL_FRAME_IDS is still allowed when it appears in the list for its version,
	 * and other versions skip this check. For example, "TYER" passes for version 3 but throws for
	 * version 4. Any accepted ID starting with 'T' becomes a TextFrame. Only IDs not handled here
	 * fall to a plain Id3Frame, whose body parseContent reads.
	 */
	public static Id3Frame createFrame(byte version, String frameId, byte[] rawBytes, boolean unsynchronised, int statusFlags, int formatFlags) throws FrameParseException, IOException, UTF16FormatException {
		if (!ArrayUtil.contains(frameId, ALL_FRAME_IDS)) {
			switch (version) {
				case 3:
					if (!ArrayUtil.contains(frameId, V23_ONLY_IDS)) {
						// неизвестный фрейм для версии 2_3
						throw new FrameParseException("Неизвестный фреймовый тип");
					}
					break;
				case 4:
					if (!ArrayUtil.contains(frameId, V24_ONLY_IDS)) {
						// неизвестный фрейм для версии 2_4
						throw new FrameParseException("Неизвестный фреймовый тип");
					}
					break;
			}

		}

		if (frameId.charAt(0) == 'T') {
			return new TextFrame(version, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
		} else if (frameId.equals("COMM")) {
			return new CommentFrame(version, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
		} else if (frameId.equals("APIC")) {
			return new PictureFrame(version, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
		} else if (frameId.equals("USLT")) {
			return new LyricsFrame(version, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
		} else {
			Id3Frame id3Frame = new Id3Frame(version, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
			id3Frame.parseContent();
			return id3Frame;
		}
	}

	public void parseContent() throws IOException, FrameParseException, UTF16FormatException {
		// Takes every byte left after the constructor's skips. For a ByteArrayInputStream,
		// available() is exactly the remaining count, so one read fills the array.
		contentBytes = new byte[dataStream.available()];
		dataStream.read(contentBytes);

		System.out.println("Cинтаксический анализ окончен");
	}

	public Id3Frame(byte version, String frameId, byte[] rawBytes, boolean unsynchronised, int statusFlags, int formatFlags) throws IOException {
		this.frameId = frameId;
		this.version = version;

		// Flags must be decoded before isTextFrame is set, because that test uses compressed and
		// encrypted.
		readFlags(statusFlags, formatFlags);
		isTextFrame = ArrayUtil.contains(frameId, AUDIO_FRAME_IDS) && !compressed && !encrypted;

		// For version 4 the field is set from the caller's flag after readFlags has run. The
		// stream choice below uses the parameter for both versions.
		if (version == 4) {
			this.unsynchronised = unsynchronised;
		}

		if (unsynchronised) {
			dataStream = removeUnsynchronisation(rawBytes);
		} else {
			dataStream = new ByteArrayInputStream(rawBytes);
		}

		// With grouping, one group identifier byte precedes the frame data and is skipped. The
		// data length indicator is consumed next and its value discarded.
		if (grouping) {
			dataStream.read();
		}

		if (hasDataLength) {
			ID3Tag.readSize(dataStream);
		}
	}

	/**
	 * Builds a frame with no data: version 4, every flag cleared by readFlags(0, 0), and
	 * dataStream left null.
	 */
	public Id3Frame(String frameId) {
		System.out.println("Frame ID: " + frameId);
		if (frameId == null) {
			throw new NullPointerException("ID фрейм недействителен");
		}
		this.version = 4;
		this.frameId = frameId;
		this.isTextFrame = true;
		readFlags(0, 0);
	}

	/**
	 * Bit positions differ by version. Version 3 reads status 0x80, 0x40, 0x20 and format
	 * compression 0x80, encryption 0x40, grouping 0x20. Version 4 moves the status bits to 0x40,
	 * 0x20, 0x10 and adds unsynchronisation 0x02 and data length 0x01. Other versions leave every
	 * flag false. Each flag is also printed as a letter or a dash.
	 */
	private void readFlags(int statusFlags, int formatFlags) {
		switch (version) {
			case 3:
				tagAlterPreserved = (statusFlags & 0x80) != 0;
				fileAlterPreserved = (statusFlags & 0x40) != 0;
				readOnly = (statusFlags & 0x20) != 0;
				System.out.print("Status flags: ");
				if (tagAlterPreserved) {
					System.out.print("t");
				} else {
					System.out.print("-");
				}
				if (fileAlterPreserved) {
					System.out.print("f");
				} else {
					System.out.print("-");
				}
				if (readOnly) {
					System.out.println("r");
				} else {
					System.out.println("-");
				}
				compressed = (formatFlags & 0x80) != 0;
				encrypted = (formatFlags & 0x40) != 0;
				grouping = (formatFlags & 0x20) != 0;
				System.out.print("Флажки кодирования: ");
				if (compressed) {
					System.out.print("c");
				} else {
					System.out.print("-");
				}
				if (encrypted) {
					System.out.print("e");
				} else {
					System.out.print("-");
				}
				if (grouping) {
					System.out.println("g");
				} else {
					System.out.println("-");
				}
				unsynchronised = false;
				hasDataLength = false;
				break;
			case 4:
				tagAlterPreserved = (statusFlags & 0x40) != 0;
				fileAlterPreserved = (statusFlags & 0x20) != 0;
				readOnly = (statusFlags & 0x10) != 0;
				System.out.print("Status flags: ");
				if (tagAlterPreserved) {
					System.out.print("t");
				} else {
					System.out.print("-");
				}
				if (fileAlterPreserved) {
					System.out.print("f");
				} else {
					System.out.print("-");
				}
				if (readOnly) {
					System.out.println("r");
				} else {
					System.out.println("-");
				}
				grouping = (formatFlags & 0x40) != 0;
				compressed = (formatFlags & 0x08) != 0;
				encrypted = (formatFlags & 0x04) != 0;
				unsynchronised = unsynchronised || (formatFlags & 0x02) != 0;
				hasDataLength = (formatFlags & 0x01) != 0;

				System.out.print("Флажки кодирования: ");
				if (grouping) {
					System.out.print("g");
				} else {
					System.out.print("-");
				}
				if (compressed) {
					System.out.print("c");
				} else {
					System.out.print("-");
				}
				if (encrypted) {
					System.out.print("e");
				} else {
					System.out.print("-");
				}
				if (unsynchronised) {
					System.out.print("u");
				} else {
					System.out.print("-");
				}
				if (hasDataLength) {
					System.out.println("d");
				} else {
					System.out.println("-");
				}

				break;
		}
	}

	// убирает нулевой байт, следующий сразу за 0xFF
	private static ByteArrayInputStream removeUnsynchronisation(byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// j marks the index right after the last written 0xFF (-1 as a signed byte), and a zero
		// there is skipped. FF 00 E0 gives FF E0, and FF 00 00 gives FF 00, since the skipped byte
		// does not move j.
		int j = -1;
		for (int n = 0; n < b.length; n++) {
			if (n != j || b[n] != 0) {
				if (b[n] == -1) {
					j = n + 1;
				}
				out.write(b, n, 1);
			}
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Returns 0 for two zero bytes, 1 for FF FE (little-endian) and 2 for FE FF (big-endian);
	 * anything else throws.
	 */
	private static byte detectBom(int[] bom) throws UTF16FormatException {
		if (bom.length != 2) {
			throw new IllegalArgumentException("BOM for UTF-16 must be 2 bytes length");
		} else if (IntArrayUtil.areEqual(bom, ZERO_BOM)) {
			return 0;
		} else if (IntArrayUtil.areEqual(bom, BOM_LITTLE_ENDIAN)) {
			return 1;
		} else if (IntArrayUtil.areEqual(bom, BOM_BIG_ENDIAN)) {
			return 2;
		} else {
			throw new UTF16FormatException("Unrecognized UTF-16 BOM");
		}
	}

	/**
	 * Reads from the current position of dataStream. With untilNull it stops at, and consumes, the
	 * first zero unit; otherwise it reads to the end. The result is trimmed, and an encoding not
	 * listed gives an empty string.
	 */
	public final String readText(String encoding, boolean untilNull) throws IOException, UTF16FormatException {
		StringBuffer resultBuffer = new StringBuffer();
		if (encoding.equals(ENCODING_NAMES[0])) {
			int ch;
			while ((ch = dataStream.read()) != -1 && (!untilNull || ch != 0)) {
				// Each byte is mapped through Cp1251Reader.decodeByte before being stored as a
				// char.
				resultBuffer.append((char) Cp1251Reader.decodeByte(ch));
			}
		} else if (encoding.equals(ENCODING_NAMES[1]) ||
			encoding.equals(ENCODING_NAMES[2])) {
			// UTF-16BE carries no BOM and is read as big-endian. UTF-16 reads a two-byte BOM
			// first, and a missing or all-zero BOM yields an empty string.
			boolean littleEndian = false;
			if (encoding.equals(ENCODING_NAMES[1])) {
				int[] bom = new int[2];
				bom[0] = dataStream.read();
				bom[1] = dataStream.read();
				if (bom[0] == -1 || bom[1] == -1) {
					return "";
				}
				switch (detectBom(bom)) {
					case 0:
						return "";
					case 1:
						littleEndian = true;
						break;
					case 2:
						littleEndian = false;
						break;
				}
			}
			Utf16Reader reader = new Utf16Reader(dataStream, littleEndian);
			int ch;
			while ((ch = reader.read()) != -1 &&
				(!untilNull || ch != 0)) {
				resultBuffer.append((char) ch);
			}
		} else if (encoding.equals(ENCODING_NAMES[3])) {
			// The bytes are taken one at a time up to the zero byte, so the next field stays in
			// dataStream, and decoded once.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int ch;
			while ((ch = dataStream.read()) != -1 && (!untilNull || ch != 0)) {
				bytes.write(ch);
			}
			resultBuffer.append(new String(bytes.toByteArray(), encoding));
		}
		return resultBuffer.toString().trim();
	}

	public static void writeBom(int[] bom, OutputStream out) throws IOException {
		out.write(bom[0]);
		out.write(bom[1]);
	}

	/**
	 * Reads the encoding byte at the current position. Bytes 2 and 3 are valid only for version 4.
	 * For version 3, byte 2 falls through to the case 3 check, and both end in the exception, as
	 * do unknown bytes and the end of the stream.
	 */
	public final String readEncoding() throws FrameParseException {
		switch (dataStream.read()) {
			case 0:
				return ENCODING_NAMES[0];
			case 1:
				return ENCODING_NAMES[1];
			case 2:
				if (version == 4) {
					return ENCODING_NAMES[2];
				}
			case 3:
				if (version == 4) {
					return ENCODING_NAMES[3];
				}
		}
		throw new FrameParseException("Кодирование не указано");
	}

	public boolean isTextFrame;

	/**
	 * Возвращает байты содержимого фрейма.
	 */
	public byte[] getRawContent() throws IOException {
		return contentBytes;
	}

	/**
	 * Возвращает идентификатор фрейма.
	 */
	public final String getId() {
		return frameId;
	}

	public String frameId;
	public byte version;

	public boolean tagAlterPreserved;
	public boolean fileAlterPreserved;
	private boolean readOnly;

	private boolean compressed;
	private boolean encrypted;
	private boolean grouping;
	private boolean unsynchronised;
	private boolean hasDataLength;

	/**
	 * Shared read position for the frame body: the constructor, parseContent, readEncoding and
	 * readText all advance it.
	 */
	public ByteArrayInputStream dataStream;
	private byte[] contentBytes;

}
