/*
 * Keeps a process-wide session holding a tracker stack and a first-start flag, and saves and loads
 * it with Java serialization in the app-private file "session.ser". Saving writes a temporary
 * file, deletes the old file and renames the new one into place. Loading falls back to a new
 * instance when the file is missing or unreadable. A successful load also replaces the static
 * session, but the fallback instances are only returned and never stored.
 */
package de.syvelin.shark.lib;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Singleton implements Serializable{

	private static final long serialVersionUID = 8216507575361204725L;
	/**
	 * Static initialisation calls getSession, which sees null and creates the first instance.
	 */
	private static Singleton session = getSession();

	public ArrayList<TrackerObject> trackerStack = new ArrayList<TrackerObject>();
	public boolean firststart = true;

	public static Singleton getSession() {
		if (session == null) {
			session = new Singleton();
		}
		return session;
	}

	public static boolean serializeSingleton(Context activity) {
		
		boolean b = false;
		try {
	      // write to a temporary file first, then replace the old session file
	      FileOutputStream fos = activity.openFileOutput("session.ser_", Context.MODE_PRIVATE);
	      BufferedOutputStream bufos = new BufferedOutputStream(fos);
	      ObjectOutputStream objOut = new ObjectOutputStream(bufos);
	      // getSession creates the session if none exists yet, so something is always written.
	      objOut.writeObject(getSession());
	      objOut.close();
	      File outputfile = new File(activity.getFilesDir(), "session.ser_");
	      File oldfile = new File(activity.getFilesDir(), "session.ser");
	      // Between this delete and the rename no session.ser exists; if renameTo fails, the saved
	      // data stays only in session.ser_ and the method returns false.
	      if (oldfile.exists())
	    	  activity.deleteFile("session.ser");
	      b = outputfile.renameTo(oldfile);
	      return b;
	    } catch(Exception e) {
	    	// Any failure while writing reports false; b is still false at that point.
	    	return b;
	    }

	}

	public static Singleton deserializeSingleton(Activity activity) {
		FileInputStream fis = null;
		try {
			fis = activity.openFileInput("session.ser");
			BufferedInputStream bufis = new BufferedInputStream(fis);
			ObjectInputStream objIn = new ObjectInputStream(bufis);
			session = (Singleton) objIn.readObject();
			objIn.close();
			// A stored null becomes a new session, and a stored object whose trackerStack is null
			// gets a new empty list.
			if (session == null)
				session = new Singleton();
			else if (session.trackerStack == null)
				session.trackerStack = new ArrayList<TrackerObject>();
			return session;
		} catch (FileNotFoundException fnfe) {
			return new Singleton();
		} catch (Exception e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
			return new Singleton();
		}
	}


}
