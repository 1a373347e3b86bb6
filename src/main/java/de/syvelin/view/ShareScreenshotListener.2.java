/*
 * Shares a screenshot of the store detail screen. The fragment's root view is drawn into an
 * RGB_565 bitmap, passed through JPEG at quality 100 and saved to the MediaStore images
 * collection. The image is then offered through a SEND chooser with a subject, text ending in the
 * comic's title, and the image URI.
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

	final FragmentStoreSupport.StoreDetailFragment fragment;

	private final ComicItem comic;

	ShareScreenshotListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem comic) {

		this.fragment = fragment;
		this.comic = comic;
	}

	public void onClick(View view) {
		Intent s = new Intent("android.intent.action.SEND");

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		// The bitmap matches the root view's current size; a 1080 by 1920 view at two bytes per
		// pixel needs about 4 MB. The view must already be laid out, because a width or height of
		// 0 makes createBitmap throw.
		Bitmap screenshot = Bitmap.createBitmap(this.fragment.getView().getWidth(),
				this.fragment.getView().getHeight(), Bitmap.Config.RGB_565);

		Canvas c = new Canvas(screenshot);
		this.fragment.getView().draw(c);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		screenshot = BitmapFactory.decodeByteArray(byteArray, 0,
				byteArray.length, opt);

		// insertImage returns the stored image's content URI as a string, which Uri.parse turns
		// into the stream extra.
		String path = MediaStore.Images.Media.insertImage(this.fragment.getActivity()
				.getContentResolver(), screenshot, "title", null);
		Uri screenshotUri = Uri.parse(path);

		s.setType("image/png");

		s.putExtra(Intent.EXTRA_SUBJECT, this.fragment.getString(R.string.maddogrocks));
		s.putExtra(
				Intent.EXTRA_TEXT,
				this.fragment.getString(R.string.maddogrockstext) + " "
						+ this.comic.Title);
		s.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		this.fragment.startActivity(Intent.createChooser(s, "Share your Comic"));
	}

}
