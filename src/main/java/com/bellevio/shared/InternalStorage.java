package com.bellevio.shared;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Java-serialized objects in app-private files named by key. AppContext must be assigned
 * before any call.
 */
public final class InternalStorage {
	public static Context AppContext;

	private InternalStorage() {

	}

	/**
	 * Returns true if an object exists in internal storage
	 * 
	 * @param fname
	 *            The filename of the object, in internal storage
	 * @return True if it exists, false otherwise
	 */
	public static boolean exists(String fname) {
		boolean result = false;
		// Any exception, including an unset AppContext, gives false.
		try {
			File file = AppContext.getFileStreamPath(fname);

			if (file.exists()) {
				result = true;
			}
		} catch (Exception e) {

		}

		return result;
	}

	public static void writeObject(String key, Object object)
			throws IOException {
		// Any failure is passed to callers as an IOException.
		try {
			FileOutputStream fos = AppContext.openFileOutput(key,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The object must be Serializable, or this throws and the write fails.
			oos.writeObject(object);
			oos.close();
			fos.close();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public static Object readObject(String key) throws IOException,
			ClassNotFoundException {
		Object object = null;
		// Returns null when the file is absent or cannot be read or deserialized, so callers must
		// check for null.
		FileInputStream fis = null;
		try {
			fis = AppContext.openFileInput(key);
			ObjectInputStream ois = new ObjectInputStream(fis);
			object = ois.readObject();
		} catch (Exception e) {

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

				}
			}
		}

		return object;
	}

	/**
	 * Deletes an object from internal storage if it exists
	 * 
	 * @param fname
	 *            The filename of the object, in internal storage
	 */
	public static void deleteObject(String fname) {
		try {
			File file = AppContext.getFileStreamPath(fname);

			if (file.exists()) {
				// deleteFile takes the bare name, as getFileStreamPath does.
				AppContext.deleteFile(fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
