/*
 * Item click listener for the detail page's gallery that shows the tapped item's details, first
 * scrolling the detail view back to its top.
 */
package de.syvelin.view;

import android.view.View;
import android.widget.AdapterView;

class StoreDetailItemClickListener implements AdapterView.OnItemClickListener {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    StoreDetailItemClickListener(FragmentStoreSupport.StoreDetailFragment fragment) {
    	this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> p,
                            View view,
                            int pos,
                            long id) {
            fragment.sv_detail.scrollTo(0, 0);
            // The adapter is indexed by the row id narrowed to int, not by pos.
            fragment.setDetailView(fragment.myGalAdapter.getItem((int) id));
    }
}
