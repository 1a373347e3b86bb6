/*
 * Shares a screenshot of a comic detail view. The view is drawn into a bitmap of its own size,
 * round-tripped through JPEG, and saved to the MediaStore. It is then offered through a send
 * chooser with a subject, a text ending in the comic title, and the image URI. The shelf and store
 * constructors differ only in which fragment supplies the view, and a non-null storeFragment
 * routes the click to the private overload.
 */
package de.syvelin.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

import java.io.ByteArrayOutputStream;

class ShareScreenshotListener implements View.OnClickListener {
 
			private final FragmentShelfSupport.BookShelfDetailFragment fragment;
			private final ComicItem comicItem;
			
			ShareScreenshotListener (FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem comicItem) {
				this.fragment = fragment;
				this.comicItem = comicItem;
			}

			private FragmentStoreSupport.StoreDetailFragment storeFragment;

			/**
			 * Store constructor. fragment is null here, so onClick must take the store branch.
			 */
			ShareScreenshotListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {
				this.fragment = null;
				storeFragment = fragment;
				comicItem = comic;
			}
				
			public void onClick(View v) {
				if (storeFragment != null) { onClick(storeFragment, comicItem); return; }
				Intent s = new Intent(android.content.Intent.ACTION_SEND);
				Bitmap bm;
			 
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inPurgeable = true;
				  
				View v1 = fragment.getView();
				
				// The view must be laid out, because createBitmap rejects a width or height of 0.
				int h = fragment.getView().getHeight();
				int w = fragment.getView().getWidth();
				
				// RGB_565 uses 2 bytes per pixel, so a 480 by 800 view needs 480 * 800 * 2 =
				// 768,000 bytes, half of what ARGB_8888 needs; any transparent area has no alpha
				// to keep.
				bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565 );
				  
				Canvas c = new Canvas(bm);
				v1.draw(c);
				    
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 100 keeps JPEG loss lowest. The bytes are decoded again with inPurgeable
				// set, and that decoded copy is the one that gets saved.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] result = bos.toByteArray();
				    
				bm = BitmapFactory.decodeByteArray(result, 0, result.length, options);
				    
				// insertImage stores the bitmap under the title "title" with no description and
				// returns the new content URI as a string.
				String screenshot = MediaStore.Images.Media.insertImage(fragment.getActivity().getContentResolver(), bm,"title", null);
				Uri screenshotUri = Uri.parse(screenshot);
				
				s.setType("image/jpeg");
				s.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.maddogrocks));
				s.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.maddogrockstext) + " "+this.comicItem.Title);
				s.putExtra(Intent.EXTRA_STREAM, screenshotUri);

				fragment.startActivity(Intent.createChooser(s, "Share your Comic"));
			}
			
	
	/**
	 * Mirrors the shelf path step for step, taking the view from the store detail fragment.
	 */
	private void onClick(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {
		Intent s = new Intent("android.intent.action.SEND");

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		Bitmap screenshot = Bitmap.createBitmap(fragment.getView().getWidth(),
				fragment.getView().getHeight(), Bitmap.Config.RGB_565);

		Canvas c = new Canvas(screenshot);
		fragment.getView().draw(c);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		screenshot = BitmapFactory.decodeByteArray(byteArray, 0,
				byteArray.length, opt);

		String path = MediaStore.Images.Media.insertImage(fragment.getActivity()
				.getContentResolver(), screenshot, "title", null);
		Uri screenshotUri = Uri.parse(path);

		s.setType("image/jpeg");

		s.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.maddogrocks));
		s.putExtra(
				Intent.EXTRA_TEXT,
				fragment.getString(R.string.maddogrockstext) + " "
						+ comic.Title);
		s.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		fragment.startActivity(Intent.createChooser(s, "Share your Comic"));
	}
}
