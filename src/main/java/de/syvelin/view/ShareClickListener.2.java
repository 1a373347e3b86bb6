/*
 * Shares a picture of the comic detail screen through the system share chooser. It draws the
 * anchor view into a bitmap sized to the fragment's root view and passes it through JPEG
 * compression and decoding. It then saves the result to the media store and sends its URI with a
 * text that includes the comic title.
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

class ShareClickListener implements View.OnClickListener {
    final private FragmentStoreSupport.StoreDetailFragment fragment;
    private final View anchor;
    private final ComicItem   comic;

    ShareClickListener(FragmentStoreSupport.StoreDetailFragment fragment, View view, ComicItem item) {
        this.fragment = fragment;
        this.anchor = view;
        this.comic = item;
    }

    @Override
    public void onClick(View view) {
        final Intent s = new Intent(Intent.ACTION_SEND);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        // RGB_565 has no alpha channel and takes 2 bytes per pixel, e.g. a 720x1280 root view
        // needs about 1.8 MB; the size comes from the fragment's view while the drawing comes from
        // the anchor.
        Bitmap screenshot = Bitmap.createBitmap(fragment.getView().getWidth(), fragment.getView().getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        anchor.draw(c);

        // Compress to JPEG and decode again
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps as much detail as the format allows; the decoded bitmap then
        // replaces screenshot, decoded with the purgeable options set above.
        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        screenshot = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opt);

        // Store in media library
        String path = MediaStore.Images.Media.insertImage(fragment.getActivity().getContentResolver(), screenshot, "title", null);
        // insertImage returns the new image's content URI as a string, which is parsed back into a
        // Uri for EXTRA_STREAM.
        Uri screenshotUri = Uri.parse(path);

        s.setType("image/png");
        s.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.maddogrocks));
        s.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.maddogrockstext) + " " + comic.Title);
        s.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        // Start share activity
        fragment.startActivity(Intent.createChooser(s, "Share your Comic"));
    }
}
