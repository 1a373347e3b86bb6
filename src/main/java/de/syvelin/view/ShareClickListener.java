/*
 * Shares a screenshot together with the comic's title through the system share chooser. The view
 * given to the constructor is drawn into an RGB_565 bitmap sized to the fragment's root view,
 * compressed to JPEG at quality 100, decoded again and inserted into the MediaStore image
 * collection. The path that MediaStore returns becomes the EXTRA_STREAM of an ACTION_SEND intent.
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

class ShareClickListener implements View.OnClickListener{
    private final View v;

    final FragmentShelfSupport.BookShelfDetailFragment fragment;
    private final ComicItem m_ci;

    ShareClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment, View v, ComicItem ci)
    {
        fragment = placeholderFragment;
        this.v 	= v;
        m_ci = ci;
    }

    public void onClick(View v)
    {
        Intent s = new Intent(Intent.ACTION_SEND);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        // get Screenshot

        Bitmap screenshot = Bitmap.createBitmap(fragment.getView().getWidth(), fragment.getView().getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        // The stored view is drawn, not the clicked one passed to onClick; whatever of it lies
        // outside the fragment view's size is clipped.
        this.v.draw(c);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // put byte Array to Bitmap

        byte[] byteArray = stream.toByteArray();

        // inPurgeable applies only to this decode, and the decoded copy is what goes to
        // MediaStore.
        screenshot = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opt);
        String path = MediaStore.Images.Media.insertImage(fragment.getActivity().getContentResolver(), screenshot, "title", null);


        Uri screenshotUri = Uri.parse(path);

        s.setType("image/png");
        s.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.maddogrocks));
        s.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.maddogrockstext) + " " + m_ci.Title);
        s.putExtra(Intent.EXTRA_STREAM, screenshotUri);

        fragment.startActivity(Intent.createChooser(s, "Share your Comic"));
    }
}
