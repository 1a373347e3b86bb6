/*
 * Fills the store gallery from one of three catalog lists, chosen by the loadbooks value: all
 * products, the new list, or the top-download list. The list and a ComicArrayAdapter over it are
 * prepared on this thread. Attaching the adapter and restoring the position gv_curpos, which
 * GalleryItemClickListener records on a tap, happen on the UI thread.
 */
package de.syvelin.view;

import android.app.Activity;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.SessionSingleton;

import java.util.ArrayList;

class LoadBooksThread extends Thread {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final FragmentStoreSupport.loadbooks lbook;
    private final Activity activity;

    LoadBooksThread(FragmentStoreSupport.StoreViewFragment fragment, FragmentStoreSupport.loadbooks lbook, Activity activity) {

        this.fragment = fragment;
        this.lbook = lbook;
        this.activity = activity;

    }

    @Override
    public void run() {
        // Each case replaces a null product list with an empty one, so the adapter always gets a
        // non-null list.
        switch (lbook) {
            case ALL:
                if (fragment.application.getProductCatalogItem().getProductList() != null) {
                    fragment.listItem = fragment.application.getProductCatalogItem().getProductList();
                } else {
                    fragment.listItem = new ArrayList<ComicItem>();
                }

                fragment.adapter = new ComicArrayAdapter(fragment.getActivity(), R.layout.comic_galleryitem, fragment.listItem);

                break;
            case NEW:
                // Only this case fetches the application when it is missing; the other two cases
                // assume fragment.application is already set.
                if (fragment.application == null) {
                    fragment.application = SessionSingleton.getApplication(activity);
                }

                if (fragment.application.getNew20ProductCatalogItem().getProductList() != null) {
                    fragment.listItem = fragment.application.getNew20ProductCatalogItem().getProductList();
                } else {
                    fragment.listItem = new ArrayList<ComicItem>();
                }

                fragment.adapter = new ComicArrayAdapter(fragment.getActivity(), R.layout.comic_galleryitem, fragment.listItem);

                break;
            case TOP:

                if (fragment.application.getTop20DownloadProductCatalogItem().getProductList() != null) {
                    fragment.listItem = fragment.application.getTop20DownloadProductCatalogItem().getProductList();
                } else {
                    fragment.listItem = new ArrayList<ComicItem>();
                }

                fragment.adapter = new ComicArrayAdapter(fragment.getActivity(), R.layout.comic_galleryitem, fragment.listItem);

                break;

        }

        // For a loadbooks value with no case, listItem and adapter keep their previous values, and
        // that adapter is set again.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                fragment.storeGallery.setAdapter(fragment.adapter);
                // If item 5 was tapped before leaving, the gallery reopens with item 5 selected.
                fragment.storeGallery.setSelection(fragment.gv_curpos);
            }
        });
    }

}
