/*
 * Handles taps on comic list items in one of two modes, chosen by which constructor built it. With
 * a shelf detail fragment, it finds the tapped comic in the application's product catalog by ID
 * and shows it in that fragment's detail view. With a store browse fragment, it opens a new store
 * detail fragment for the tapped item and records that fragment as the application's active one.
 */
package de.syvelin.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicItem;

import java.util.ArrayList;
import java.util.List;

class ComicItemClickListener implements AdapterView.OnItemClickListener {


    final FragmentShelfSupport.BookShelfDetailFragment fragment;

    ComicItemClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment)
    {
        fragment = placeholderFragment;
    }

    private FragmentStoreSupport.StoreBrowseFragment storeFragment;

    ComicItemClickListener(FragmentStoreSupport.StoreBrowseFragment fragment) {
        // The final field must be assigned, so store mode sets it to null.
        this.fragment = null;
        storeFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,int pos, long id)
    {
        if (storeFragment != null) { onItemClick(storeFragment, id); return; }
        CatalogItem catItem;
        int catid = 0;

        catItem = fragment.application.getProductCatalogItem();

        List<ComicItem> catalog = catItem != null ? catItem.getProductList() : new ArrayList<ComicItem>();

        // Counts the entries before the one whose ID matches the tapped item. With no match, catid
        // ends equal to the list size, so the get below throws and an empty ComicItem is shown.
        for (ComicItem catItem2 : catalog)
        {
            if(catItem2.ID == fragment.myGalAdapter.getItem(pos).ID)
                break;
            catid = catid + 1;

        }

        if(catItem != null)
        {
            try
            {
                fragment.m_comicItem = (ComicItem) catItem.getProductList().get(catid);
            }
            catch (IndexOutOfBoundsException iobe)
            {
                fragment.m_comicItem = new ComicItem();
            }
        }
        else
        {
            fragment.m_comicItem = new ComicItem();
        }

        // Resets the scroll position so the newly chosen item is shown from its top.
        fragment.sv_detail.scrollTo(0, 0);
        fragment.setDetailView(fragment.m_comicItem);

    }

    private void onItemClick(FragmentStoreSupport.StoreBrowseFragment fragment, long id) {
        // Saves the list's scroll position before the list fragment is detached.
        fragment.lv_curpos = fragment.lv.getFirstVisiblePosition();

        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Frag mit neuem Frag ersetzen
        transaction.detach(fragment.application.lastActiveFrag);

        fragment.detailFragment = new FragmentStoreSupport.StoreDetailFragment();
        Bundle args = new Bundle();
        // Uses the row id as the adapter position.
        args.putSerializable("comicitem", fragment.adapter.getItem((int) id));
        fragment.detailFragment.setArguments(args);
        transaction.add(R.id.realtabcontent, fragment.detailFragment, "detail");
        // The back stack entry lets Back undo both the detach and the add.
        transaction.addToBackStack(null);

        fragment.application.savedActiveFrag = fragment.application.lastActiveFrag;
        fragment.application.lastActiveFrag = fragment.detailFragment;

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
}
