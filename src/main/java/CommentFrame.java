/*
 * Holds an ID3 comment frame (id COMM) with a three-character language, an optional description
 * and the comment text. A frame is either built from values by the first constructor or decoded
 * from raw bytes. In the decoding case the superclass constructor runs first, then parseContent
 * reads encoding, language, description and text in that order. getRawContent writes the same
 * fields back, and the FrameSpec getters supply the label and text that the tag editor shows and
 * edits.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CommentFrame extends Id3Frame implements FrameSpec {
	
	public String language;
	private String description;
	private String text;
	
	
	public CommentFrame(String language, String description, String text) {
		super("COMM");
		
		// Only the description may be null; getRawContent then writes just its terminator, and
		// getDescription falls back to a default label.
		if (text == null || language == null) {
			throw new NullPointerException("Text or language cannot be null");
		}
		
		if (language.length() != 3) {
			throw new IllegalArgumentException("Language must be 3 character length");
		}
		
		this.language = language;
		this.description = description;
		this.text = text;
		
		System.out.println("Language: " + language);
		System.out.println("Comment description: " + this.description);
		System.out.println("Comment: " + this.text);
	}
	

	public CommentFrame(byte majorVersion, String frameId, byte[] rawBytes, boolean unsynchronised, int statusFlags,
			int formatFlags) throws FrameParseException, UTF16FormatException, IOException {
		
		super(majorVersion, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
		parseContent();
	}


	public final void parseContent() throws FrameParseException, UTF16FormatException, IOException {
		
		String encoding = this.readEncoding();
		
		System.out.println("Encoding: " + encoding);
		
		StringBuffer languageBuffer = new StringBuffer();
		
		for (int i = 0; i < 3; i++) {
			languageBuffer.append((char)dataStream.read());
		}
		
		language = languageBuffer.toString();
		
		// The description has to be read before the text, because the text is whatever follows the
		// description in the frame.
		description = this.readText(encoding, true);
		
		System.out.println("Comment description: " + description);
		
		text = this.readText(encoding, false);
		
		System.out.println("Comment: " + text);
		
		
		System.out.println("Finished parsing frame");
	}


	public final byte[] getRawContent() throws IOException {

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(data);
		
		try {
			
			// text encoding byte: UTF-16 with BOM
			stream.write(1);
			// The language goes out in the platform default charset, unlike the UTF-16 description
			// and text.
			stream.write(language.getBytes());
			
			if (description != null) {
	    		Id3Frame.writeBom(Id3Frame.BOM_BIG_ENDIAN, stream);
	    		stream.writeChars(description);
	    	}
			
			// The two-byte null terminator is written even when description is null, so the text
			// always starts after it.
			stream.writeChar(Id3Frame.NULL_CHAR);
			Id3Frame.writeBom(Id3Frame.BOM_BIG_ENDIAN, stream);
			
			stream.writeChars(text);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		stream.close();
		
		return data.toByteArray();
	}


	// ### FrameSpec interface implementation ###

	public final String getLanguage() {
		
		return this.language;
	}


	public final String getDescription() {
		// A description of " " or "" counts as missing and shows as the label "Comment".
		if (description != null && !description.trim().equals("")) {
			return description;
		}
		
		return "Comment";
	}


	public final String getText() {
		
		return this.text.trim();
	}

	public final Id3Frame getFrame() {
		
		return this;
	}
}
