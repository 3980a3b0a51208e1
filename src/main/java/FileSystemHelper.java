/*
 * Browses and changes the device file system through the JSR-75 file connection API. listDirectory
 * reads one folder, or the list of roots for "/", and hands the entries to the FileBrowser held in
 * listener. The static createDirectory and deleteFile act on complete file URLs, and deleteFile
 * empties a directory first through the recursive deleteDirectoryContents. Every connection opened
 * here is closed in a finally block.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileSystemHelper {
    public FileBrowser listener;

    public FileSystemHelper(FileBrowser fileBrowser) {
		this.listener = fileBrowser;
    }

    public final void listDirectory(String filePath) throws IOException {
		FileConnection fileConnection = null;
        Enumeration enumeration = null;
        System.out.println("Получение содержимого папки: " + filePath);
        boolean roots = false;
        try {
			if (filePath.equals("/")) {
				enumeration = FileSystemRegistry.listRoots();
				roots = true;
			} else {
				fileConnection = (FileConnection) Connector.open("file://" + filePath, Connector.READ);
				if (fileConnection != null) {
					enumeration = fileConnection.list();
				}
			}
		} finally {
            try {
                if (fileConnection != null) {
					fileConnection.close();
				}
            } catch (IOException e) {
                e.printStackTrace();
			}

			listener.showList(enumeration, roots);
		}
	}

	/**
	 * Expects a complete file URL, unlike listDirectory. A path that already exists is left
	 * untouched.
	 */
	public static void createDirectory(String filePath) throws IOException {
		FileConnection fileConnection = null;
		System.out.println("Создание новой папки: " + filePath);
		try {
			if (!(fileConnection = (FileConnection) Connector.open(filePath)).exists()) {
				fileConnection.mkdir();
			}
		} finally {
			if (fileConnection != null) {
				fileConnection.close();
			}
		}
	}

	public static void deleteFile(String filePath) throws IOException {
		FileConnection fileConnection = null;
		try {
			if ((fileConnection = (FileConnection) Connector.open(filePath)).isDirectory()) {
				// The directory is emptied first, since FileConnection.delete does not remove a
				// directory that still has entries.
				deleteDirectoryContents(filePath);
			}
			fileConnection.delete();
		} finally {
			if (fileConnection != null) {
				fileConnection.close();
			}
		}
	}

	private static void deleteDirectoryContents(String directoryPath) throws IOException {
		FileConnection fileConnection = null;
        try {
			Enumeration enumeration = (fileConnection = (FileConnection) Connector.open(directoryPath)).list();
			while (enumeration.hasMoreElements()) {
				FileConnection entryConnection = null;
				try {
					// Entry names are appended directly, so directoryPath must end with a
					// separator to form a valid URL.
					if ((entryConnection = (FileConnection) Connector.open(directoryPath + enumeration.nextElement())).isDirectory()) {
						deleteDirectoryContents(entryConnection.getURL());
					}
					entryConnection.delete();
				} finally {
					if (entryConnection != null) {
						entryConnection.close();
					}
				}
			}
		} finally {
			if (fileConnection != null) {
				fileConnection.close();
			}
		}
	}

}
