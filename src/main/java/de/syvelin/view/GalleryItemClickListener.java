/*
 * Handles a tap in a comic gallery in one of two modes, chosen by the constructor. In shelf mode
 * it looks up the tapped comic in the application's product catalog and shows it in the detail
 * fragment's own scroll view. In store mode, marked by a non-null storeFragment, it hides the
 * search keyboard, pushes a new StoreDetailFragment for the tapped item onto the back stack, and
 * records it as the application's active fragment.
 */
package de.syvelin.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicItem;

		class GalleryItemClickListener implements AdapterView.OnItemClickListener
		{
			private final FragmentShelfSupport.BookShelfDetailFragment fragment;

			GalleryItemClickListener(FragmentShelfSupport.BookShelfDetailFragment fragment)
			{
				this.fragment = fragment;
			}

			private FragmentStoreSupport.StoreViewFragment storeFragment;
			private EditText etsearch;

			/**
			 * Store-mode constructor. fragment is left null, so only the store branch of
			 * onItemClick may run.
			 */
			GalleryItemClickListener(FragmentStoreSupport.StoreViewFragment fragment, EditText text) {
				this.fragment = null;
				storeFragment = fragment;
				etsearch = text;
			}

			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (storeFragment != null) { onItemClick(storeFragment, position, id); return; }
				// catid ends at the catalog index whose ID matches the adapter item at position,
				// or at the list size if none matches; with a null catalog it stays 0.
				int catid = 0;
				if (fragment.application.getProductCatalogItem() != null)
				for (ComicItem i : fragment.application.getProductCatalogItem().getProductList()) {
			 		if (i.ID == fragment.myGalAdapter.getItem(position).ID) {
			 			break;
			 		}
			 		catid++;
				}

				CatalogItem catalogItem = fragment.application.getProductCatalogItem();
				if (catalogItem != null) {
					try {
						fragment.m_comicItem = (ComicItem) catalogItem.getProductList().get(catid);
					} catch (IndexOutOfBoundsException e) {
						fragment.m_comicItem = new ComicItem();
					}
				} else {
					fragment.m_comicItem = new ComicItem();
				}

				// Scrolls the detail view back to the top before its content is replaced.
				fragment.sv_detail.scrollTo(0, 0);
			  	
				fragment.setDetailView(fragment.m_comicItem);
			}
		
    private void onItemClick(FragmentStoreSupport.StoreViewFragment fragment, int pos, long id) {

        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);

        fragment.gv_curpos = pos;

        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Only the last active fragment is detached. The new detail is added on top with the tag
        // detail, and its back stack entry lets back navigation undo both steps.
        if (fragment.application.lastActiveFrag != null) {
            transaction.detach(fragment.application.lastActiveFrag);
        }

        fragment.nextFragment = new FragmentStoreSupport.StoreDetailFragment();
        Bundle b = new Bundle();
        // The id, cast to int, indexes listItem, so the adapter's item ids must be positions in
        // that list.
        b.putSerializable("comicitem", fragment.listItem.get((int) id));
        fragment.nextFragment.setArguments(b);

        transaction.add(R.id.realtabcontent, fragment.nextFragment, "detail");
        transaction.addToBackStack(null);

        // The active-fragment fields are updated before commit, which schedules the transaction
        // rather than running it at once.
        fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
        fragment.application.lastActiveFrag = fragment.nextFragment;

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
}
