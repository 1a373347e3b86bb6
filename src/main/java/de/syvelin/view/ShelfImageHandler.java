/*
 * Puts a product's stored image into its shelf row when the handler receives the product ID in
 * message.what. It finds the item's position in fragment.listItem and loads the stored cover or
 * thumbnail, falling back to the app icon. The image is then scaled to 180 by 280. If the ID is
 * not in the list, nothing happens.
 */
package de.syvelin.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.StoreImageDownloadTask;

import java.io.ByteArrayOutputStream;

class ShelfImageHandler extends Handler  {

	final FragmentShelfSupport.BookShelfFragment fragment;
	
	ShelfImageHandler(FragmentShelfSupport.BookShelfFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	public void handleMessage(Message message) {
		
	    int id = message.what;   
	    int position = 0;
	    for(ComicItem ci : fragment.listItem) {
	    	if(ci.ID != id) {
		    	position++;
	    	}
	    	else {
		    	try {
		    		BitmapFactory.Options opt = new BitmapFactory.Options();
		    		opt.inPurgeable = true;
		    		
		    		Bitmap bm ;
		    		
		    		if(fragment.getActivity().getString(R.string.MarketIDSuffix).equals("de.ehapa")) {
		    			bm = FileHandler.getStoreFromSD(fragment.getActivity(),ci, StoreImageDownloadTask.storeDownload.COVER);
		    		} else {
		    			bm = FileHandler.getStoreFromSD(fragment.getActivity(),ci, StoreImageDownloadTask.storeDownload.THUMB);
		    		}
		    		
		    		if(bm == null)
		    			bm = BitmapFactory.decodeResource(fragment.getActivity().getResources(), R.drawable.icon, opt);
		    			
		    		// Compressing to JPEG at quality 100 and decoding again yields a bitmap
		    		// decoded with the purgeable options, not the scaled copy.
		    		bm = Bitmap.createScaledBitmap(bm, 180, 280, true);
		    		
		    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    		bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		    		byte[] byteArray = stream.toByteArray();
		    		
		    		bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length,opt);
		    		
		    		 // Children exist only for visible rows, so the index is taken relative to the
		    		 // first visible one: position 12 with row 10 first gives child 2. Rows off
		    		 // screen give null and are skipped.
		    		 View itemView = fragment.lv.getChildAt(position-fragment.lv.getFirstVisiblePosition());
		    		 if(itemView != null) {
		   	            ImageView itemImageView = (ImageView) itemView.findViewById(R.id.comic_icon);;   
		   	            itemImageView.setAdjustViewBounds(true);
		   	            itemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		   	            itemImageView.setImageBitmap(bm);
		    		 }
		    		
		    	   } catch (NullPointerException cce) {}
		    	break;
	    	}
	   }

	}
}
