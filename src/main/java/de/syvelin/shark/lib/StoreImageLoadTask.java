/*
 * Reads a file whose contents are Base64 text on a background thread and decodes it into a Bitmap
 * at half width and height. The decoded result is then stored in the bitmap field that the
 * constructor first set. Any exception while reading or decoding ends in a null result, and the
 * stream is closed in every case.
 */
package de.syvelin.shark.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Base64InputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class StoreImageLoadTask extends AsyncTask<File, Void, Bitmap> {

	public enum storeDownload {
		IMAGE, COVER, THUMB,FEATURE,FEATURETABBIG,FEATURETABSMALL
	};

	Bitmap bmp;

	public StoreImageLoadTask(Bitmap bitmap) {
		this.bmp = bitmap;
	}

	@Override
	protected Bitmap doInBackground(File... params) {
		Bitmap bitmap=null;
		FileInputStream fileIs = null;
		try {
			               
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            // A sample size of 2 halves each dimension, so an 800x600 image decodes as 400x300,
            // using a quarter of the memory.
            opt.inSampleSize=2;
            
            File f =params[0];
			fileIs = new FileInputStream(f);
            // The file holds Base64 text; this stream turns it back into raw image bytes while it
            // is read in 8048-byte chunks.
            final Base64InputStream bis = new Base64InputStream(fileIs,Base64.DEFAULT);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	byte[] b = new byte[8048];
            for (int readNum; (readNum = bis.read(b)) != -1;) {
            	bos.write(b, 0, readNum);
            }
            
            byte[] bytes = bos.toByteArray();
            
            fileIs.close();
            
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opt);
			
		} catch (Exception e) {
		} finally {
			if (fileIs != null) {
				try {
					fileIs.close();
				} catch (Exception e) {
				}
			}
		}
		
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		// The held bitmap is replaced by the decoded one, or by null when decoding failed.
		if (bmp != result) {
			if (result != null) {
				this.bmp = result;
			} else {
				this.bmp=null;
			}
		}
	}
}
