package de.syvelin.view;

import android.view.View;
import android.widget.AdapterView;

class FragmentStoreSupport$StoreDetailFragment$45 implements AdapterView.OnItemClickListener {

	/*
	this is the ItemClickListener which listens for clicks on the picture items in the gallery
	 */

	FragmentStoreSupport$StoreDetailFragment$45(FragmentStoreSupport.StoreDetailFragment storeDetailFragment) {
		this.fragment = storeDetailFragment;
	}
	private final FragmentStoreSupport.StoreDetailFragment fragment;


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is used as the adapter index, narrowed from long to int.
		fragment.setDetailView(fragment.myGalAdapter.getItem((int)id));
	}
}
