/*
 * Saves and loads the shop's cached state as Java-serialized files in the app's private files
 * directory. There is one fixed file name per kind of data, plus one text-block file per
 * identifier. Every save writes the object to a name ending in .ser_, closes the streams, deletes
 * the existing .ser file and renames the new file onto it. It returns true only when that rename
 * succeeds. Every load opens the .ser name and returns the object read, or null on any failure, so
 * loads only see data from a save whose rename completed.
 */
package de.syvelin.lib;

import android.app.Activity;
import android.content.Context;

import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.Genre;
import de.syvelin.shark.lib.Territories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static and keep no state; a save is paired with its load only by both using the
 * same file name, so changing a name on one side means changing its counterpart too.
 */
public class ShopSerializer {

	/**
	 * Stores one list of text blocks per identifier; for identifier 42 the stream goes to
	 * shoptext_42.ser_ and ends up as shoptext_42.ser, the name deSerializeText opens.
	 */
	public static boolean serializeText (ArrayList<ShopTextBlock> textblockList, Activity activity, String mproductCISIdentifier) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			// MODE_PRIVATE creates or truncates the temporary file inside the app's own files
			// directory, so a .ser_ left from an earlier failed save is overwritten.
			fos = activity.openFileOutput("shoptext_" + mproductCISIdentifier + ".ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			// Closing the object stream flushes the buffer and closes the file stream beneath it;
			// without that close, buffered bytes might never reach the file.
			o = new ObjectOutputStream(bos);
			o.writeObject(textblockList); 
			o.close(); 
			} finally {
				// Runs even if writeObject throws, for example on an element that is not
				// serializable, so the file handle is still released.
				fos.close();
			}
			File outputfile = new File (activity.getFilesDir(), "shoptext_" + mproductCISIdentifier + ".ser_");
			File oldFile = new File(activity.getFilesDir(), "shoptext_" + mproductCISIdentifier + ".ser");
			// The existing file is removed first so the rename has a free target; if the rename
			// then fails, false is returned and no .ser file is left for the loader, which then
			// returns null.
			if (oldFile.exists()) activity.deleteFile("shoptext_" + mproductCISIdentifier + ".ser"); 
			serialized = (outputfile.renameTo(oldFile));

		} catch (Exception e) { }
		// Stays false when an exception stopped the save before the rename.
		return serialized;  
	}

	/**
	 * Reads the list saved by serializeText for the same identifier. The cast only checks that the
	 * object is an ArrayList, not its element types, so a wrong element would fail later where the
	 * caller reads it.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ShopTextBlock> deSerializeText (Activity activity, String mproductCISIdentifier) {
		ArrayList<ShopTextBlock> textblockList;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("shoptext_" + mproductCISIdentifier + ".ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			textblockList = (ArrayList<ShopTextBlock>) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException ignore) { 
			textblockList = null;
		} catch (Exception e) {
			// Covers corrupt or truncated data, a changed serialVersionUID in ShopTextBlock and a
			// top-level object of another type; the caller gets null exactly as for a missing
			// file.
			textblockList = null;
		}	
		return textblockList;  
	}


	/**
	 * Saves the whole session, including its ShopUser and item list, to shopsession.ser; the
	 * transient loggedin flag is not written.
	 */
	public static boolean serializeSession(ShopSingleton session, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("shopsession.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(session); 
			o.close(); 
			} finally {
				fos.close();
			}

			File outputfile = new File (activity.getFilesDir(), "shopsession.ser_");
			File oldFile = new File(activity.getFilesDir(), "shopsession.ser");
			if (oldFile.exists()) activity.deleteFile("shopsession.ser");  
			serialized = (outputfile.renameTo(oldFile));
		} catch (Exception ignore) {	}
		return serialized;  
	} 


	/**
	 * Reads shopsession.ser into a new ShopSingleton; that instance is not stored as the static
	 * session getSession hands out, and its loggedin flag comes back false because transient
	 * fields take their default.
	 */
	public static ShopSingleton deSerializeSession (Activity activity, String mproductCISIdentifier) {
		ShopSingleton session;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("shopsession.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			session = (ShopSingleton) o.readObject();
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			session = null;
		} catch (Exception e) {
			session = null;
		}	
		return session;  
	}
 

	
	/**
	 * Saves the catalog item as shopci.ser. The new, top and featured saves below follow the same
	 * steps under newci.ser, topci.ser and featci.ser.
	 */
	public static boolean serializeProductList (CatalogItem ci, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("shopci.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(ci); 
			o.close(); 
			} finally {
				fos.close();
			}

					File outputfile = new File (activity.getFilesDir(), "shopci.ser_");
					File oldFile = new File(activity.getFilesDir(), "shopci.ser");
					if (oldFile.exists()) activity.deleteFile("shopci.ser"); 
					serialized = (outputfile.renameTo(oldFile));

		} catch (Exception ignore) {	}
		return serialized;  
	} 
	
	public static boolean serializeNewProductList (CatalogItem ci, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("newci.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(ci); 
			o.close(); 
			} finally {
				fos.close();
			}

					File outputfile = new File (activity.getFilesDir(), "newci.ser_");
					File oldFile = new File(activity.getFilesDir(), "newci.ser");
					if (oldFile.exists()) activity.deleteFile("newci.ser"); 
					serialized = (outputfile.renameTo(oldFile));
 

		} catch (Exception ignore) {	}
		return serialized;  
	} 
	
	public static boolean serializeTopProductList (CatalogItem ci, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("topci.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(ci); 
			o.close(); 
			} finally {
				fos.close();
			}

			File outputfile = new File (activity.getFilesDir(), "topci.ser_");
			File oldFile = new File(activity.getFilesDir(), "topci.ser");
			if (oldFile.exists()) activity.deleteFile("topci.ser");  
			serialized = (outputfile.renameTo(oldFile));
	

		} catch (Exception ignore) {	}
		return serialized;  
	} 
	
	public static boolean serializeFeatProductList (CatalogItem ci, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("featci.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(ci); 
			o.close(); 
			} finally {
				fos.close();
			}

			File outputfile = new File (activity.getFilesDir(), "featci.ser_");
			File oldFile = new File(activity.getFilesDir(), "featci.ser");
			if (oldFile.exists()) activity.deleteFile("featci.ser"); 
			serialized = (outputfile.renameTo(oldFile));
 
		} catch (Exception ignore) {	}
		return serialized;  
	} 
	
	/**
	 * Saves the genre list to genreslst.ser; if any element cannot be serialized, writeObject
	 * throws and the method returns false.
	 */
	public static boolean serializeGenresList (ArrayList<Genre> agl, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("genreslst.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(agl); 
			o.close();
			} finally {
				fos.close();
			}
					File outputfile = new File (activity.getFilesDir(), "genreslst.ser_");
					File oldFile = new File(activity.getFilesDir(), "genreslst.ser");
					if (oldFile.exists()) activity.deleteFile("genreslst.ser");  
					serialized = (outputfile.renameTo(oldFile));
		} catch (Exception ignore) {	}
		return serialized;  
	} 
	
	public static boolean serializeTerritoriesList (Territories territories, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("territorieslst.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(territories); 
			o.close();
			} finally {
				fos.close();
			}
					File outputfile = new File (activity.getFilesDir(), "territorieslst.ser_");
					File oldFile = new File(activity.getFilesDir(), "territorieslst.ser");
					if (oldFile.exists()) activity.deleteFile("territorieslst.ser"); 
					serialized = (outputfile.renameTo(oldFile));
		} catch (Exception ignore) {	}
		return serialized;  
	} 

	/**
	 * Saves the list to insttriallst.ser; a null list is written as a null reference and later
	 * read back as null.
	 */
	public static boolean serializeInstalledTrialProductList (List<Integer> il, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("insttriallst.ser_",  Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(il); 
			o.close();  
			} finally {
				fos.close();
			}
			File outputfile = new File (activity.getFilesDir(), "insttriallst.ser_");
			File oldFile = new File(activity.getFilesDir(), "insttriallst.ser");
			if (oldFile.exists()) activity.deleteFile("insttriallst.ser"); 
			serialized = (outputfile.renameTo(oldFile));
		} catch (Exception ignore) {	}
		return serialized;  
	}
	 
	
	/**
	 * Takes a Context rather than an Activity, so it can run where no Activity is at hand;
	 * deSerializeInstalledProducts reads the file back.
	 */
	public static boolean serializeInstalledProductList (List<Integer> il, Context context) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = context.openFileOutput("instlst.ser_", Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(il); 
			o.close();  
			} finally {
				fos.close();
			}
				File outputfile = new File (context.getFilesDir(), "instlst.ser_");
				File oldFile = new File(context.getFilesDir(), "instlst.ser");
				if (oldFile.exists()) context.deleteFile("instlst.ser"); 
				serialized = (outputfile.renameTo(oldFile)); 
		} catch (Exception ignore) {	}
		return serialized;  
	}
	 
	/**
	 * This Activity overload and the Context overload below write the same buyci.ser, so whichever
	 * completes its rename last decides what deSerializeBoughtProductList returns.
	 */
	public static boolean serializeBoughtProductList (CatalogItem ci, Activity activity) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = activity.openFileOutput("buyci.ser_",  Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(ci); 
			o.close();  
			} finally {
				fos.close();
			}
				File outputfile = new File (activity.getFilesDir(), "buyci.ser_");
				File oldFile = new File(activity.getFilesDir(), "buyci.ser");
				if (oldFile.exists()) activity.deleteFile("buyci.ser"); 
				serialized = (outputfile.renameTo(oldFile));
		} catch (Exception ignore) {	}
		return serialized;  
	}
	 
	
	/**
	 * An Activity argument selects the Activity overload at compile time; any other Context
	 * selects this one.
	 */
	public static boolean serializeBoughtProductList (CatalogItem ci, Context context) {
		FileOutputStream fos;
		ObjectOutputStream o;
		BufferedOutputStream bos;
		boolean serialized = false;
		try {
			fos = context.openFileOutput("buyci.ser_",  Context.MODE_PRIVATE);
			try {
			bos = new BufferedOutputStream(fos);
			o = new ObjectOutputStream(bos); 
			o.writeObject(ci); 
			o.close();  
			} finally {
				fos.close();
			}
			 File outputfile = new File (context.getFilesDir(), "buyci.ser_");
				File oldFile = new File(context.getFilesDir(), "buyci.ser");
				if (oldFile.exists()) context.deleteFile("buyci.ser"); 
				serialized = (outputfile.renameTo(oldFile)); 
		} catch (Exception ignore) {	}
		return serialized;  
	}
	

	/**
	 * Reads buyci.ser as written by either serializeBoughtProductList overload.
	 */
	public static CatalogItem deSerializeBoughtProductList (Activity activity) {
		CatalogItem ci;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("buyci.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			ci = (CatalogItem) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			ci = null;
		} catch (Exception e) {
			ci = null;
		}	
		return ci;  
	}

	/**
	 * As with the text blocks, the cast checks only the ArrayList type, not the Genre elements.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Genre> deSerializeGenresList (Activity activity) {
		ArrayList<Genre> agl;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("genreslst.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			agl = (ArrayList<Genre>) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			agl = null;
		} catch (Exception e) {
			agl = null;
		}	
		return agl;  
	}

	public static Territories deSerializeTerritoriesList (Activity activity) {
		Territories territories;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("territorieslst.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			territories = (Territories) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			territories = null;
		} catch (Exception e) {
			territories = null;
		}	
		return territories;  
	} 


	/**
	 * This loader and the new, top and featured loaders below differ only in file name; each
	 * returns null when its file is missing or holds something other than a CatalogItem.
	 */
	public static CatalogItem deSerializeProductList (Activity activity) {
		CatalogItem ci;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("shopci.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			ci = (CatalogItem) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			ci = null;
		} catch (Exception e) {
			ci = null;
		}	
		return ci;  
	}
	
	public static CatalogItem deSerializeNewProductList (Activity activity) {
		CatalogItem ci;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("newci.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			ci = (CatalogItem) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			ci = null;
		} catch (Exception e) {
			ci = null;
		}	
		return ci;  
	}
	
	public static CatalogItem deSerializeTopProductList (Activity activity) {
		CatalogItem ci;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("topci.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			ci = (CatalogItem) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			ci = null;
		} catch (Exception e) {
			ci = null;
		}	
		return ci;  
	}
	
	public static CatalogItem deSerializeFeatProductList (Activity activity) {
		CatalogItem ci;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("featci.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			ci = (CatalogItem) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			ci = null;
		} catch (Exception e) {
			ci = null;
		}	
		return ci;  
	}
	
	/**
	 * The unchecked cast accepts any List, so an element that is not an Integer would only fail
	 * when the caller uses it as one.
	 */
	@SuppressWarnings("unchecked")
	public static List<Integer> deSerializeInstalledTrialProducts (Activity activity) {
		List<Integer> il;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("insttriallst.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			il = (List<Integer>) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			il = null;
		} catch (Exception e) {
			il = null;
		}	
		return il;  
	} 

	
	@SuppressWarnings("unchecked")
	public static List<Integer> deSerializeInstalledProducts (Activity activity) {
		List<Integer> il;
		FileInputStream fis;
		ObjectInputStream o;
		BufferedInputStream bis;
		try {
			fis = activity.openFileInput("instlst.ser");
			try {
			bis = new BufferedInputStream(fis);
			o = new ObjectInputStream(bis); 
			il = (List<Integer>) o.readObject(); 
			o.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) { 
			il = null;
		} catch (Exception e) {
			il = null;
		}	
		return il;  
	} 
	 
 
}
