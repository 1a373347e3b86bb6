/*
 * Handles taps on the featured banner by finding which image the animation is showing, then either
 * opening an external market listing or pushing a detail fragment for the matching featured
 * product. The fragment's bim images and the featured product list are used in parallel, so an
 * image's position doubles as its product's position. It keeps the session's lastActiveFrag and
 * savedActiveFrag in step with the fragment it shows.
 */
package de.syvelin.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import de.syvelin.inapppurchase.R;

import java.io.Serializable;

class FeaturedClickListener implements View.OnClickListener {
 
		final FragmentStoreSupport.StoreViewFragment storeFragment;
		FeaturedClickListener(FragmentStoreSupport.StoreViewFragment fragment)
		{
			storeFragment = fragment;
		}
	public void onClick(View v) 
	{
		int index = 0;
		// Each drawable in bim is compared with equals, so index ends as the count of drawables
		// before the first match; if none matches, index ends at bim's size.
		Drawable current = storeFragment.animFeatured.getCurrent();
		
		// position of the currently shown featured image
		for(Drawable draw:storeFragment.bim)
		{
			if(draw.equals(current))
				break;
			else
				index++;
		}
		
		// Only the second featured image (index 1), under either of two MarketIDSuffix values,
		// opens a market listing through an ACTION_VIEW intent instead of a detail page.
		boolean b = (index == 1)  
					& 
					(storeFragment.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead") || storeFragment.getString(R.string.MarketIDSuffix).equals("de.starwars"));
		
		if(b)
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=example.comics.reader"));
			storeFragment.startActivity(i);
		}
		else if (storeFragment.application.getFeaturedProductCatalogItem() != null && storeFragment.application.getFeaturedProductCatalogItem().getProductList().size() > 0)
		{
			// Reached only with a non-empty featured product list; index is then used directly as
			// the product position.
			FragmentManager fm = storeFragment.getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
			
			// Detaching the previously active fragment before adding the detail one leaves only
			// the new page attached in the tab container.
			if(storeFragment.application.lastActiveFrag!=null)
				transaction.detach(storeFragment.application.lastActiveFrag);
			
			storeFragment.nextFragment = new FragmentStoreSupport.StoreDetailFragment();
								
			Bundle args = new Bundle();
			args.putSerializable("comicitem", (Serializable) storeFragment.application.getFeaturedProductCatalogItem().getProductList().get(index));
			storeFragment.nextFragment.setArguments(args);
			
			
			
			
			// Added with tag "detail" and put on the back stack, so Back reverses the detach and
			// the add together.
			transaction.add(R.id.realtabcontent, storeFragment.nextFragment, "detail");
			transaction.addToBackStack(null);
			
			// savedActiveFrag keeps the fragment being replaced, and lastActiveFrag now points at
			// the detail page so the next navigation detaches it.
			storeFragment.application.savedActiveFrag = storeFragment.application.lastActiveFrag;
			storeFragment.application.lastActiveFrag = storeFragment.nextFragment;
			
			
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}
			
		
	}
}
