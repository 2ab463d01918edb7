/*
 * Stores and loads single Java-serialized objects in the app's private files, and formats an
 * object's class name as text. Both I/O methods are synchronized on the class, so a read and a
 * write from different threads never overlap.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class Utils {
	
	public static synchronized <T> T readObject(Context context, String resourceName) throws Exception {
		FileInputStream fis = context.openFileInput(resourceName);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The caller's type parameter decides the cast, so a mismatch surfaces as
			// ClassCastException where the result is used.
			return (T) ois.readObject(); // unchecked cast
		} finally {
			fis.close();
		}
	}
	
	public static synchronized void persistObject(Context context, String resourceName, Object o) throws Exception {
		// MODE_PRIVATE replaces any existing file of that name.
		FileOutputStream fos = context.openFileOutput(resourceName, Context.MODE_PRIVATE);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(o);
			oos.flush();
		} finally {
			fos.close();
		}
	}
	
	public static String className(Object o) {
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        // For a String this yields <<java.lang.String>, and for null it yields <null>.
        sb.append(o != null ? "<" + o.getClass().getName() : null);
        sb.append(">");
        return sb.toString();
    }
	
}
