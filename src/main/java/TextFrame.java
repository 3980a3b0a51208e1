import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A text frame: every id that starts with 'T'. TXXX holds a description before its value.
 */
public final class TextFrame extends Id3Frame implements FrameSpec {

	/**
	 * The ids that FrameEditForm offers for a new frame.
	 */
	public static final String[] TEXT_FRAME_IDS = Entagger.EDITABLE_TEXT_TAGS;

	/**
	 * FRAME_NAMES[i] is the display name of FRAME_IDS[i].
	 */
	private static final String[] FRAME_IDS = new String[] {"TRCK", "TIT2", "TALB", "TDRL", "TPE1", "TPE2", "TPE4",
															"TCON", "TSSE", "TXXX", "TCOP", "TDTG"};
	private static final String[] FRAME_NAMES = new String[] {"Номер трека", "Название", "Альбом", "Дата выпуска",
															  "Исполнитель", "Аккомпанемент", "Ремикс", "Жанр",
															  "Кодировщик", "Пользовательский текст",
															  "Авторские права", "Дата тегирования"};

	private String description;
	private String text;


	public TextFrame(String frameId, String text) {
		super(frameId);
		this.text = text;
	}


	public TextFrame(byte majorVersion, String frameId, byte[] rawBytes, boolean unsynchronised, int statusFlags,
			int formatFlags) throws FrameParseException, UTF16FormatException, IOException {

		super(majorVersion, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
		parseContent();
	}


	public final void parseContent() throws FrameParseException, UTF16FormatException, IOException {

		String encoding = this.readEncoding();

		if (getId().equals("TXXX")) {
			description = this.readText(encoding, true);
		}

		text = this.readText(encoding, false);

		System.out.println("Text: " + text);
	}


	/**
	 * Written as CommentFrame writes its text: UTF-16 with a big endian BOM.
	 */
	public final byte[] getRawContent() throws IOException {

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(data);

		// text encoding byte: UTF-16 with BOM
		stream.write(1);

		if (getId().equals("TXXX")) {
			if (description != null) {
				Id3Frame.writeBom(Id3Frame.BOM_BIG_ENDIAN, stream);
				stream.writeChars(description);
			}
			stream.writeChar(Id3Frame.NULL_CHAR);
		}

		Id3Frame.writeBom(Id3Frame.BOM_BIG_ENDIAN, stream);
		stream.writeChars(text);

		stream.close();

		return data.toByteArray();
	}


	/**
	 * Returns the display name of id, or id itself when it has none.
	 */
	public static String getFrameName(String id) {
		for (int i = 0; i < FRAME_IDS.length; i++) {
			if (FRAME_IDS[i].equals(id)) {
				return FRAME_NAMES[i];
			}
		}
		return id;
	}


	/**
	 * The inverse of getFrameName.
	 */
	public static String getFrameId(String name) {
		for (int i = 0; i < FRAME_NAMES.length; i++) {
			if (FRAME_NAMES[i].equals(name)) {
				return FRAME_IDS[i];
			}
		}
		return name;
	}


	// ### FrameSpec interface implementation ###

	public final String getDescription() {
		return getFrameName(getId());
	}


	public final String getText() {
		return text;
	}


	public final String getLanguage() {
		return null;
	}


	public final Id3Frame getFrame() {
		return this;
	}
}
