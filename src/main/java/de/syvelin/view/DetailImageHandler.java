/*
 * Receives a message whose what field is a comic ID and shows that comic's stored image in the
 * matching cell of the detail fragment's gallery. It walks SerieComics to find the ID and its
 * index, then loads a cover or a thumbnail from storage depending on the MarketIDSuffix string. It
 * falls back to the app icon when nothing is stored, and it updates the cell only if that cell is
 * on screen.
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

class DetailImageHandler extends Handler {

    DetailImageHandler(FragmentStoreSupport.StoreDetailFragment fragment) {
        this.fragment = fragment;
    }

    final FragmentStoreSupport.StoreDetailFragment fragment;

    @Override
    public void handleMessage(Message msg) {
        int id = msg.what;
        // pos counts each comic checked, so on a match it equals that comic's index in
        // SerieComics.
        int pos = 0;

        for (ComicItem comicItem : fragment.SerieComics) {
            if (comicItem.ID == id) {
                Bitmap bm = null;
                // With no attached activity no stored image is read, which sends control to the
                // icon fallback below using the fragment's context.
                if (fragment.getActivity() == null) {
                    bm = null;
                } else if (fragment.getActivity().getString(R.string.MarketIDSuffix)
                        .equals("de.ehapa")) {
                    bm = FileHandler.getStoreFromSD(fragment.getActivity(),
                            comicItem, StoreImageDownloadTask.storeDownload.COVER);
                } else {
                    bm = FileHandler.getStoreFromSD(fragment.getActivity(),
                            comicItem, StoreImageDownloadTask.storeDownload.THUMB);
                }

                // If both the activity and the context are null, bm stays null and the cell's
                // image is cleared.
                if (bm == null) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Marks the decoded icon as purgeable so the system may reclaim its pixel
                    // memory.
                    opt.inPurgeable = true;
                    if (fragment.getActivity() != null) {
                        bm = BitmapFactory.decodeResource(fragment.getActivity().getResources(),
                                R.drawable.icon, opt);
                    } else if (fragment.context != null) {
                        bm = BitmapFactory.decodeResource(fragment.context.getResources(),
                                R.drawable.icon, opt);
                    }
                }

                // getChildAt takes an index among visible children, so the list position is
                // shifted by the first visible one. For example, pos 7 with first visible 5 gives
                // child 2; an off-screen cell yields null and is skipped.
                View itemView = fragment.myGallery.getChildAt(pos - fragment.myGallery
                        .getFirstVisiblePosition());
                if (itemView != null) {
                    ImageView itemImageView = (ImageView) itemView
                            .findViewById(R.id.comic_icon);
                    itemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    itemImageView.setImageBitmap(bm);
                }

                // Stops at the first comic with this ID.
                break;
            }
            pos++;
        }
    }
}
