/*
 * Runs a catalog search off the UI thread. It filters the application's product catalog by the
 * search string through ComicFinder and stores the result list and a new ComicArrayAdapter on the
 * browse fragment. It then posts an UpdateListRunnable to the given activity's UI thread to bind
 * them.
 */
package de.syvelin.view;

import android.app.Activity;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicFinder;

class LoadSearchThread extends Thread {

    LoadSearchThread(
            FragmentStoreSupport.StoreBrowseFragment fragment, String searchString,
            Activity activity) {
        this.fragment = fragment;
        this.searchString = searchString;
        this.activity = activity;

    }

    final FragmentStoreSupport.StoreBrowseFragment fragment;

    private final Activity activity;
    private final String searchString;

    @Override
    public void run() {
        fragment.listItem = ComicFinder.sortbySearchString(
                fragment.application.getProductCatalogItem(), fragment.getActivity(), searchString)
                .getProductList();

        fragment.adapter = new ComicArrayAdapter(fragment.getActivity(), R.layout.comic_listitem,
                fragment.listItem);

        // Views may only be changed on the UI thread, so binding the adapter is handed to
        // runOnUiThread instead of done here.
        activity.runOnUiThread(new UpdateListRunnable(LoadSearchThread.this));
    }
}
