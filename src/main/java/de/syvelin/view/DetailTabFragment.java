package de.syvelin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

/**
 * Product detail of the tablet screen (ShopActivityTab, FeaturedTabFragment). It shows the product
 * as the store detail does, with the same listeners and billing helper, inside the tablet frame.
 * The product comes as the "ID" argument, or later through setDetailView.
 */
public class DetailTabFragment extends FragmentStoreSupport.StoreDetailFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.detailtabfragment, container, false);
		frame.addView(super.onCreateView(inflater, frame, savedInstanceState));
		return frame;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// without an "ID" argument the screen sets the product itself
		if (getArguments() == null)
			return;
		for (ComicItem ci : application.getProductCatalogItem().getProductList())
			if (ci.ID == getArguments().getInt("ID")) {
				setDetailView(ci);
				break;
			}
	}

	@Override
	public void setDetailView(ComicItem ci) {
		super.setDetailView(ci);
	}

	public void resetScrollView() {
		sv_detail.scrollTo(0, 0);
	}
}
