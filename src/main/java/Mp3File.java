import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * An MP3 file opened by its file URL through JSR-75: the frames of its ID3v2 tag, and whether it
 * ends in an ID3v1 tag. Edits stay in the tag until save.
 */
public final class Mp3File {

	private String path;
	private ID3Tag tag;
	/**
	 * The major version of the ID3v2 tag as read, and as saved; 4 for a file that had none.
	 */
	private byte version;
	private boolean id3v1, id3v2;


	public Mp3File(String path) throws IOException, FrameParseException, UTF16FormatException {
		this.path = path;
		read();
	}


	private void read() throws IOException, FrameParseException, UTF16FormatException {
		byte[] data = readFile();
		ID3Tag newTag = new ID3Tag();
		int end = getId3v2End(data);
		// Kept apart from the fields until the whole tag is read, so a failed reload changes nothing.
		byte newVersion = end > 0 ? data[3] : 4;

		if (end > 0) {
			if (newVersion != 3 && newVersion != 4) {
				throw new FrameParseException("Неподдерживаемая версия ID3v2: " + newVersion);
			}

			boolean unsynchronised = (data[5] & 0x80) != 0;
			ByteArrayInputStream stream = new ByteArrayInputStream(data, 10, ID3Tag.readSize(new ByteArrayInputStream(data, 6, 4)));

			// The extended header's size counts itself in 2.4, but not in 2.3.
			if ((data[5] & 0x40) != 0) {
				stream.skip(newVersion == 4 ? ID3Tag.readSize(stream) - 4 : readInt(stream));
			}

			while (stream.available() >= 10) {
				byte[] id = new byte[4];
				stream.read(id);

				// Padding starts with a zero byte.
				if (id[0] == 0) {
					break;
				}

				int size = newVersion == 4 ? ID3Tag.readSize(stream) : readInt(stream);
				int statusFlags = stream.read();
				int formatFlags = stream.read();

				if (size > stream.available()) {
					throw new FrameParseException("Фрейм выходит за пределы тега");
				}

				byte[] rawBytes = new byte[size];
				stream.read(rawBytes);

				// In 2.4 a frame can be unsynchronised on its own, without the tag's flag.
				newTag.setFrame(Id3Frame.createFrame(newVersion, new String(id), rawBytes,
						unsynchronised || (newVersion == 4 && (formatFlags & 0x02) != 0), statusFlags, formatFlags));
			}
		}

		tag = newTag;
		version = newVersion;
		id3v1 = endsWithId3v1(data);
		id3v2 = end > 0;
	}


	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}


	public ID3Tag getTag() {
		return tag;
	}


	public boolean hasId3v1() {
		return id3v1;
	}


	public boolean hasId3v2() {
		return id3v2;
	}


	/**
	 * Reads the file again; unsaved edits are dropped. On failure the tag stays as it was.
	 */
	public void reload() {
		try {
			read();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rewrites the file without the chosen tags. The frames stay in getTag until reload.
	 */
	public void removeTags(boolean removeId3v1, boolean removeId3v2) {
		try {
			byte[] data = readFile();
			int start = removeId3v2 ? getId3v2End(data) : 0;
			int end = removeId3v1 && endsWithId3v1(data) ? data.length - 128 : data.length;

			writeFile(data, start, end - start);

			id3v1 &= !removeId3v1;
			id3v2 &= !removeId3v2;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Writes the tag's frames as the ID3v2 tag in front of the audio, without padding. The audio
	 * and an ID3v1 tag stay byte for byte.
	 */
	public void save() {
		try {
			byte[] data = readFile();
			ByteArrayOutputStream frames = new ByteArrayOutputStream();

			for (int i = 0; i < tag.frames.size(); i++) {
				Id3Frame frame = (Id3Frame) tag.frames.elementAt(i);
				byte[] content = frame.getRawContent();

				frames.write(frame.getId().getBytes());
				writeSize(frames, content.length, version == 4);
				// status and format flags
				frames.write(0);
				frames.write(0);
				frames.write(content);
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// "ID3", major version, revision, flags
			out.write(new byte[] {'I', 'D', '3', version, 0, 0});
			writeSize(out, frames.size(), true);
			frames.writeTo(out);

			int audioStart = getId3v2End(data);
			out.write(data, audioStart, data.length - audioStart);

			writeFile(out.toByteArray(), 0, out.size());
			id3v2 = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns where the ID3v2 tag at the start of data ends, footer included, or 0 when there is
	 * none.
	 */
	private static int getId3v2End(byte[] data) throws IOException {
		if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
			return 0;
		}

		int end = 10 + ID3Tag.readSize(new ByteArrayInputStream(data, 6, 4));

		if ((data[5] & 0x10) != 0) {
			end += 10;
		}
		return Math.min(end, data.length);
	}


	private static boolean endsWithId3v1(byte[] data) {
		int start = data.length - 128;

		return start >= 0 && data[start] == 'T' && data[start + 1] == 'A' && data[start + 2] == 'G';
	}


	private static int readInt(ByteArrayInputStream stream) throws IOException {
		return new DataInputStream(stream).readInt();
	}


	/**
	 * Writes size in 4 bytes: synchsafe (7 bits a byte) or plain big endian.
	 */
	private static void writeSize(OutputStream out, int size, boolean synchsafe) throws IOException {
		int bits = synchsafe ? 7 : 8;

		for (int shift = 3 * bits; shift >= 0; shift -= bits) {
			out.write((size >> shift) & ((1 << bits) - 1));
		}
	}


	private byte[] readFile() throws IOException {
		FileConnection connection = (FileConnection) Connector.open(path, Connector.READ);

		try {
			byte[] data = new byte[(int) connection.fileSize()];
			DataInputStream stream = connection.openDataInputStream();
			stream.readFully(data);
			stream.close();
			return data;
		} finally {
			connection.close();
		}
	}


	private void writeFile(byte[] data, int offset, int length) throws IOException {
		FileConnection connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);

		try {
			connection.truncate(0);
			OutputStream stream = connection.openOutputStream();
			stream.write(data, offset, length);
			stream.close();
		} finally {
			connection.close();
		}
	}
}
