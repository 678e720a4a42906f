/*
 * Turns any Serializable object into Base64 text with Java serialization, and decodes such text
 * back into an object, so an object can be kept where only a string fits.
 */
package com.valtato.jewelspuzzles21.game;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtility {

	public static String serializeString(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream, so the byte array is complete before it is encoded.
		out.close();
		// DEFAULT puts line breaks into long output; decoding with the same flag accepts them.
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	public static Object deserializeString(String string) throws IOException,
			ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				Base64.decode(string, Base64.DEFAULT)));
		try {
			return in.readObject();
		} finally {
			// The stream is closed whether reading succeeds or throws.
			in.close();
		}
	}
}
