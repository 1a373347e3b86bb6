/*
 * Moves comic images between the server, external app storage, bundled assets or drawables, and
 * Bitmap or Drawable objects. The string resource picinternal picks the source: "false" means
 * per-book files under external storage, anything else means bundled resources named from picname.
 * Several loaders decode Base64 text while reading, while the feature layer and old-style thumbs
 * are read raw. Loaders return the app icon or another bundled image instead of throwing. A
 * missing store image starts a background StoreImageDownloadTask, tracked in the static hMap, and
 * addTask runs queued downloads one after another through the static tasks queue and sidt, which
 * all instances share.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Base64InputStream;

import de.syvelin.inapppurchase.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.RejectedExecutionException;

public class FileHandler {
	
	/**
	 * Most recently started download from addTask; the next queued item is not started while this
	 * one is still pending or running.
	 */
	private static StoreImageDownloadTask sidt;
	
	static SessionSingleton application;
	
	/**
	 * Server client used only by putThumbToSD and putImageToSD to fetch thumb and page bytes.
	 */
	Connection con = new Connection();
	
	/**
	 * Set by getStoreFromSD to whether picinternal equals "false", so true means external files.
	 * If reading the string throws, the value from an earlier call, or false, stays.
	 */
	static boolean internal;
	
	/**
	 * ComicItems, keyed by ID, whose store images getStoreFromSD has already sent for download.
	 * This class never removes an ID, so each ID starts at most one download from that method.
	 */
	static HashMap<Integer, ComicItem> hMap = new HashMap<Integer, ComicItem>();
	
	/**
	 * FIFO of items waiting for addTask to start them; remainingSize reports its length.
	 */
	private static Queue<ComicItem>   tasks   = new LinkedList<ComicItem>();
	
	
	/**
	 * Stores the fetched thumb bytes unchanged as images/thumbs/thumb_<id>, the raw file
	 * getThumbFromSDOld reads. A failed download only prints its trace and skips the write, and
	 * the result is true in every case, so it says nothing about success.
	 */
	public boolean putThumbToSD(Context context, int id) {
		
		byte[] image = null;
		/*
		 * Connecting to the server to get the thumb image
		 */
		try {
			image = con.getThumbImage(context, id);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * Writing the image to external storage
		 */
		File dir = context.getExternalFilesDir("images/thumbs");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Nothing is written when the download gave null or the folder is not writable, so any
		// earlier file stays in place.
		if (dir.canWrite() && image != null) {
			try {
				File file = new File(dir, "thumb_" + id);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bos.write(image);
				bos.flush();
				bos.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	
	
	/**
	 * Writes a fetched page as images/image_<id>. It returns true unless the download fails, which
	 * ends in an ArithmeticException; write errors are only printed.
	 */
	public boolean putImageToSD(Context context, int id) {
		byte[] image = null;
		/*
		 * Connecting to the server to get the image;
		 * a failed download deliberately aborts with an ArithmeticException
		 */
		try {
			image = con.getPageImageSplitted(context, id);
			if (image == null) {
				int b = 7 / 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reached both for a thrown download error and for the null case above, whose
			// exception is caught here. This division sits outside the try, so it propagates:
			// nothing is written and the caller sees one ArithmeticException.
			int b = 7 / 0;
		}

		/*
		 * Writing the image to external storage
		 */
		File dir = context.getExternalFilesDir("images");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		// When the folder is not writable the image is dropped silently and true is still
		// returned.
		if (dir.canWrite()) {
			try {
				File file = new File(dir, "image_" + id);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// The finally closes the stream even when the write fails, before the outer catch
				// prints the error.
				try {
				bos.write(image);
				bos.flush();
				} finally {
				bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Decodes one page as a Bitmap. With picinternal "false" it reads
	 * images/<BookId>/image_<PageId>; otherwise it reads the asset picname followed by PageId + 1,
	 * and BookId is unused. A sampleSize above 1 shrinks the decode, e.g. 2 gives half the width
	 * and height, while 0 or 1 keeps full size. Every failure, OutOfMemoryError included, returns
	 * the app icon decoded with the same options.
	 */
	public Bitmap getImageFromSD(Context context, int PageId, int BookId, int sampleSize) {
		Bitmap bitmap;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		if (sampleSize > 1) opt.inSampleSize = sampleSize;
		
		if (context.getString(R.string.picinternal).equals("false")) {

			File dir = context.getExternalFilesDir("images/"+BookId);
			File f = new File(dir, "image_" + PageId);
			
			try {
				FileInputStream fileIs = new FileInputStream(f);
				// Stored pages are Base64 text, so the stream decodes while reading and the loop
				// gathers the binary image before it is decoded in one piece.
				Base64InputStream bis = new Base64InputStream(fileIs, Base64.DEFAULT);               
				try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = bis.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				} finally {
				// Closing in finally releases the file even when decoding throws.
				fileIs.close();
				}
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			}
		}
		else {
			try {
				// Asset names are 1-based while PageId is 0-based: PageId 0 reads picname + "1".
				String ident = context.getString(R.string.picname) + (PageId + 1);
				InputStream is = context.getResources().getAssets().open(ident);
				try {
				Base64InputStream bis = new Base64InputStream(is, Base64.DEFAULT);               
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = bis.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				bis.close();
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				} finally {
				is.close();
				}
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			}
			
		}
		return bitmap;
	}
	
	/**
	 * Loads one page thumb for book ci. External thumbs live in thumbs/<ci.ID>/thumb_<PageId> as
	 * Base64 text. If that read throws any Exception, the store thumb from getStoreFromSD is tried
	 * next, and only then the icon. Bundled books use the drawable named picname + (PageId + 1).
	 */
	public static Bitmap getThumbFromSD(Context context, int PageId, ComicItem ci) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
	
		if (context.getString(R.string.picinternal).equals("false")) {
			File dir = context.getExternalFilesDir("thumbs/"+ci.ID);
			
			File f = null;
			
			// When the book's thumbs folder is missing, f stays null and the stream constructor
			// throws NullPointerException. The generic catch below then takes the same store-thumb
			// route as a missing file.
			if(dir.exists()) f = new File(dir, "thumb_" + PageId);
			
			try {
				FileInputStream fileIs = new FileInputStream(f);
				Base64InputStream bis = new Base64InputStream(fileIs, Base64.DEFAULT);               
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = bis.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				fileIs.close();
				bitmap =BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
					
			} catch (FileNotFoundException e) {
				bitmap = getStoreFromSD(context, ci, StoreImageDownloadTask.storeDownload.THUMB);
				// getStoreFromSD returns null when it schedules a download instead of giving an
				// image, so the icon covers that case.
				if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
				
			} catch (IOException e) {
				bitmap = getStoreFromSD(context, ci, StoreImageDownloadTask.storeDownload.THUMB);
				if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (Exception e) {
				bitmap = getStoreFromSD(context, ci, StoreImageDownloadTask.storeDownload.THUMB);
				if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			}
	
		} else {
			opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			// inScaled false decodes the drawable at its stored pixel size instead of scaling it
			// to the screen density.
			opt.inScaled = false;
			String ident =  context.getString(R.string.picname) + (PageId + 1);
			// getIdentifier gives 0 when the package named by packagename has no drawable with
			// that name.
			int imageId = context.getResources().getIdentifier(ident,
					"drawable", context.getString(R.string.packagename));
			bitmap = BitmapFactory.decodeResource( context.getResources(), imageId, opt);
		}
		return bitmap;
	}
	
	/**
	 * Loads a thumb image from external storage or, for bundled books, from the assets.
	 */
	public static Bitmap getThumbFromSD(Context context, int PageId, int id) {
		Bitmap bitmap;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
	
		if (context.getString(R.string.picinternal).equals("false")) {
			// Same external layout as the ComicItem overload, but any failure goes straight to the
			// icon; no store image or download is involved.
			File dir = context.getExternalFilesDir("thumbs/"+id);
			
			File f = null;
			
			if(dir.exists()) f = new File(dir, "thumb_" + PageId);
			
			try {
				FileInputStream fileIs = new FileInputStream(f);
				Base64InputStream bis = new Base64InputStream(fileIs, Base64.DEFAULT);               
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = bis.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				fileIs.close();
				bitmap =BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
					
			} catch (FileNotFoundException e) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (IOException e) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (Exception e) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			}
	
		} else {
			try {
				// Asset thumb names add "_thumb" to the page name: PageId 2 reads picname +
				// "3_thumb".
				String ident = context.getString(R.string.picname) + (PageId + 1) + "_thumb";
				InputStream is = context.getResources().getAssets().open(ident);
				Base64InputStream bis = new Base64InputStream(is, Base64.DEFAULT);               
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = bis.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				is.close();
				bis.close();
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon, opt);
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns a store image of ci from store/<ci.ID>/ as Base64 text: THUMB at full size, and
	 * COVER, FEATURETABBIG, FEATURETABSMALL and any other type at reduced size. A missing file
	 * schedules a one-time download and returns null. Other failures return the icon, or null if
	 * that also fails. When picinternal is not "false", the drawable named picname is returned
	 * instead, the same one for every item and type.
	 */
	public static Bitmap getStoreFromSD(Context context, ComicItem ci, StoreImageDownloadTask.storeDownload typ) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		
		try {
			internal = context.getString(R.string.picinternal).equals("false");
		} catch(Exception e) {
			
		}
		if (internal) {
			try {
				File dir = context.getExternalFilesDir("store/"+ci.ID);
				File f = null;
				if(dir.exists()) { 
					// inSampleSize 2 halves width and height, e.g. a 1000x600 cover decodes as
					// 500x300, a quarter of the pixels; the icon fallbacks below are decoded with
					// these options too.
					if(typ == StoreImageDownloadTask.storeDownload.THUMB) f = new File(dir, "thumb"); 
					else if(typ == StoreImageDownloadTask.storeDownload.COVER)  { f = new File(dir, "cover"); opt.inSampleSize = 2; }
					else if(typ == StoreImageDownloadTask.storeDownload.FEATURETABBIG)  { f = new File(dir, "featuretabbig"); opt.inSampleSize = 2; }
					else if(typ == StoreImageDownloadTask.storeDownload.FEATURETABSMALL)  { f = new File(dir, "featuretabsmall"); opt.inSampleSize = 2; }
					else { f = new File(dir, "image"); opt.inSampleSize = 2; }
				}
				
				FileInputStream fileIs;
				// If the store folder is missing, f is still null here. The constructor then
				// throws NullPointerException, which the last catch turns into the icon rather
				// than a download.
				fileIs = new FileInputStream(f);
				try {
				Base64InputStream bis = new Base64InputStream(fileIs, Base64.DEFAULT);               
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = bis.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				bitmap =BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				} finally {
				fileIs.close();
				}
					
			} catch (FileNotFoundException e) {
				// start a one-time download of the missing store images for this item
				try {
					// The ID is recorded before execute, so a later miss for the same item starts
					// no second task even while this one runs. If starting throws, the error is
					// ignored and the ID stays recorded.
					if(!FileHandler.hMap.containsKey(ci.ID)) {
						FileHandler.hMap.put(ci.ID, ci);
						StoreImageDownloadTask sidt = new StoreImageDownloadTask(context);
						sidt.execute(ci);
					}
				}
				catch(Exception ex) {}
				// Returning null, not the icon, lets callers such as getThumbFromSD choose their
				// own placeholder.
				bitmap = null;
				try {
					System.gc();
					bitmap = null;
				} catch(Exception ex) {
				}
			} catch (IOException e) {
				try {
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.icon, opt);
				} catch(Exception ex) {
					bitmap = null;
				}
			} catch (Exception e) {
				try {
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.icon, opt);
				} catch(Exception ex) {
					bitmap = null;
				}
			}
	
		} else {
			opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inScaled = false;
			String ident =  context.getString(R.string.picname);
			int imageId = context.getResources().getIdentifier(ident,
					"drawable", context.getString(R.string.packagename));
			bitmap = BitmapFactory.decodeResource( context.getResources(), imageId, opt);
		}
		return bitmap;
	}
	
	/**
	 * Builds the featured-banner Drawable for store item Id. With layer false it reads the Base64
	 * file feature; with layer true it reads feature_l, written by putFeaturedtoSD. A missing file
	 * gives null. IOException or OutOfMemoryError gives the bundled featured image, and other
	 * exceptions give that image or null if it cannot be built.
	 */
	public static Drawable getFeaturedFromSD(Context context, int Id, boolean layer) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		BitmapDrawable drawable = null;
		
		File dir = context.getExternalFilesDir("store/"+Id+"/");
		
		try {
		
			if(!layer) {
				File f = new File(dir, "feature");
				FileInputStream fileIs;
				fileIs = new FileInputStream(f);
				Base64InputStream bis = new Base64InputStream(fileIs, Base64.DEFAULT);               
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = bis.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				fileIs.close();
				
				Bitmap bi = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				
				drawable = new BitmapDrawable(bi);
			} else {
				// the layer image is stored as plain PNG, not Base64-encoded
				File f = new File(dir, "feature_l");
				FileInputStream fileIs;
				fileIs = new FileInputStream(f);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[8048];
				int bytesRead;
				while ((bytesRead = fileIs.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byte[] bytes = bos.toByteArray();
				fileIs.close();
				
				Bitmap bi = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				
				drawable = new BitmapDrawable(bi);
			}
		} catch (FileNotFoundException e) {
			drawable = null;
		} catch (IOException | OutOfMemoryError e) {
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.featured, opt));
		} catch (Exception e) {
			try {
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.featured, opt));
			} catch (Exception ex) {
				drawable = null;
			}
		}

		return drawable;
	}
	
	/**
	 * Checks only whether feature_l exists, not the Base64 feature file; a null context gives
	 * false.
	 */
	public static boolean isFeaturedonSD(Context context, int Id) {
		
		boolean result = false;
		
		if(context != null) {
			File dir = context.getExternalFilesDir("store/"+Id+"/");
			File f = new File(dir, "feature_l");
			result = f.exists(); 
		}
		return result;
	}
	
	/**
	 * Saves b as a PNG named feature_l under store/<Id>/, overwriting any earlier one; PNG is
	 * lossless, so the quality 100 has no effect. The stream is closed even when compress or flush
	 * throws. Any failure, OutOfMemoryError included, returns false.
	 */
	public static boolean putFeaturedtoSD(Context context, int Id, Bitmap b) {
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		
		File dir = context.getExternalFilesDir("store/"+Id+"/");
		try {
			File f = new File(dir, "feature_l");
			FileOutputStream fileOut = new FileOutputStream(f);
			try {
			b.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
			fileOut.flush();
			} finally {
			fileOut.close();
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (OutOfMemoryError |Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the raw, not Base64, thumb that putThumbToSD stores as images/thumbs/thumb_<id>;
	 * failures are printed and give null. Bundled mode loads the drawable named "thumb_" + picname
	 * + (id + 1), so id 0 uses the suffix 1.
	 */
	public Bitmap getThumbFromSDOld(Context context, int id) {
		Bitmap bitmap = null;
	
		if (context.getString(R.string.picinternal).equals("false")) {
			File dir = context.getExternalFilesDir("images/thumbs");
			
			File f = new File(dir, "thumb_" + id);
			
			try {
				FileInputStream fileIs = new FileInputStream(f);
				byte[] bytes = new byte[(int) f.length()];
				fileIs.read(bytes);
				fileIs.close();
	
				BitmapFactory.Options opt = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			String ident = "thumb_" + context.getString(R.string.picname) + (id + 1);
			int imageId = context.getResources().getIdentifier(ident,
					"drawable", context.getString(R.string.packagename));
			bitmap = BitmapFactory.decodeResource( context.getResources(), imageId, opt);
		}
		return bitmap;
	}
	/**
	 * Removes the per-book images, thumbs, sounds and export folders. Files under store/<bookId>
	 * and the shared images/thumbs folder stay in place.
	 */
	public static void deleteBookfromSD(Context context, int bookId) {
		
		File images = context.getExternalFilesDir("images/"+bookId);
		File thumbs = context.getExternalFilesDir("thumbs/"+bookId);
		File sounds = context.getExternalFilesDir("sounds/"+bookId);
		File export = context.getExternalFilesDir("export/"+bookId);
		
		deleteRecursive(images);
		deleteRecursive(thumbs);
		deleteRecursive(sounds);
		deleteRecursive(export);
	}
	
	/**
	 * Deletes depth-first, so each directory is already empty when it is deleted itself. A plain
	 * file or a missing path is left untouched, since only directories enter the branch.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	        for (File child : fileOrDirectory.listFiles()) {
	            if (child.isDirectory())
	                deleteRecursive(child);
	            else
	                child.delete();
	        }
	        fileOrDirectory.delete();
	    }
	}

	
	/**
	 * Counts items queued by addTask that have not been started yet; the running one is not
	 * included.
	 */
	public int remainingSize() {
		return tasks.size();
	}
	
	/**
	 * Queues ci, then starts queued items one at a time, each only after sidt's download has
	 * ended. The method returns only when the queue is empty.
	 */
	public static void addTask(ComicItem ci, Context context) {
		try {
			tasks.add(ci);
			// waits until the running download has finished before starting the next one; its
			// FINISHED status is set on the main thread, which this loop holds, so its result is
			// awaited instead
			while(!tasks.isEmpty()) {
				if((sidt != null) && (sidt.getStatus() != AsyncTask.Status.FINISHED)) {
					try { sidt.get(); } catch (Exception e) { }
				}
				// Example: with an empty queue and no task running, ci is removed and started at
				// once, and the loop ends. If an earlier task is still running, get() blocks until
				// it ends, and only then does ci start.
				ci = tasks.remove();
				sidt = new StoreImageDownloadTask(context);
				sidt.execute(ci);
			}
		} catch(RejectedExecutionException ex) {
			tasks.add(ci);
		}  
	}
}
