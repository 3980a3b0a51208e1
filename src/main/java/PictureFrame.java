/*
 * Holds an attached-picture ID3 frame: MIME type, picture type byte, description and raw image
 * bytes. It is built only from raw frame bytes. The superclass constructor runs first, then
 * parseContent reads the fields in frame order, with the image taking whatever bytes remain.
 * getRawContent writes them back in the same order. Through FrameSpec, the tag form shows the
 * picture type name as the label and the description as the text.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class PictureFrame extends Id3Frame implements FrameSpec {
	
	private String mimeType;
	private int pictureType;
	private String description;
	private byte [] imageData;
	
	
	/**
	 * Indexed by the picture type byte, 0 to 20; byte 3, for example, labels the frame with the
	 * display form of "Cover_(front)".
	 */
	public static final String[] PICTURE_TYPES = new String[] {
        TextUtil.toDisplayText("Other"),
        TextUtil.toDisplayText("32x32_pixels_'file_icon'_(PNG_only)"),
        TextUtil.toDisplayText("Other_file_icon"),
        TextUtil.toDisplayText("Cover_(front)"),
        TextUtil.toDisplayText("Cover_(back)"),
        TextUtil.toDisplayText("Leaflet_page"),
        TextUtil.toDisplayText("Media_(e.g._lable_side_of_CD)"),
        TextUtil.toDisplayText("Lead_artist/lead_performer/soloist"),
        TextUtil.toDisplayText("Artist/performer"),
        TextUtil.toDisplayText("Conductor"),
        TextUtil.toDisplayText("Band/Orchestra"),
        TextUtil.toDisplayText("Composer"),
        TextUtil.toDisplayText("Lyricist/text_writer"),
        TextUtil.toDisplayText("Recording_Location"),
        TextUtil.toDisplayText("During_recording"),
        TextUtil.toDisplayText("During_performance"),
        TextUtil.toDisplayText("Movie/video_screen_capture"),
        TextUtil.toDisplayText("A_bright_coloured_fish"),
        TextUtil.toDisplayText("Illustration"),
        TextUtil.toDisplayText("Band/artist_logotype"),
        TextUtil.toDisplayText("Publisher/Studio_logotype"),
    };
	

	public PictureFrame(byte majorVersion, String frameId, byte[] rawBytes, boolean unsynchronised, int statusFlags,
			int formatFlags) throws FrameParseException, UTF16FormatException, IOException {
		
		super(majorVersion, frameId, rawBytes, unsynchronised, statusFlags, formatFlags);
		parseContent();
	}


	public final void parseContent() throws FrameParseException, UTF16FormatException, IOException {
		
		String encoding = this.readEncoding();
		
		System.out.println("Encoding: " + encoding);

		// The MIME type is always read with the first encoding name, whatever encoding byte the
		// frame declares; the description uses the declared one.
		mimeType = this.readText(ENCODING_NAMES[0], true);
		
		System.out.println("MIME type: " + mimeType);
		
		pictureType = dataStream.read();
		
		// A type byte of 21 or more, or none (-1 at the end of the frame), is rejected, so
		// getPictureType can index the array.
		if(pictureType < 0 || pictureType >= PICTURE_TYPES.length) {
			throw new FrameParseException("Invalid picture type byte");
		}
		
		System.out.println("Picture type: " + getPictureType());
		
		description = this.readText(encoding, true);
		
		System.out.println("Image description: " + description);
		
		// The image takes every byte still available after the description, so it must be read
		// last.
		imageData = new byte[dataStream.available()];
		dataStream.read(imageData);
		
		System.out.println("Finished parsing frame");
	}


	public final byte[] getRawContent() throws IOException {
		
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(data);

		try {
			// text encoding byte: UTF-16 with BOM
			stream.write(1);
			// The MIME type is written in the platform default charset with a one-byte null
			// terminator, unlike the two-byte terminator after the UTF-16 description.
			stream.write(mimeType.getBytes());
			stream.write(0);
			stream.write(pictureType);
			
			if (description != null) {
	    		Id3Frame.writeBom(Id3Frame.BOM_BIG_ENDIAN, stream);
	    		stream.writeChars(description);
	    	}
			
			// The description terminator is written even when description is null, so the image
			// bytes always start after it.
			stream.writeChar(Id3Frame.NULL_CHAR);
			
			stream.write(imageData);


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		stream.close();
		
		return data.toByteArray();
	}
	
	
	private String getPictureType() {
		
		return PICTURE_TYPES[pictureType];
	}


	// ### FrameSpec interface implementation ###

	/**
	 * The picture type is shown as the label, and the picture's own description as the text.
	 */
	public final String getDescription() {
		
		return getPictureType();
	}


	public final String getText() {
		
		// May be null if parsing produced no description, since getRawContent tolerates a null
		// description.
		return description;
	}


	public final String getLanguage() {
		
		return null;
	}


	public final Id3Frame getFrame() {
		
		return this;
	}
}
