package de.syvelin.view;

import android.view.View;
import android.widget.AdapterView;

import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicItem;

		/**
		 * Shows the tapped gallery item in the detail view.
		 */
		class GalleryItemClickListener implements AdapterView.OnItemClickListener
		{
			private final FragmentShelfSupport.BookShelfDetailFragment fragment;

			GalleryItemClickListener(FragmentShelfSupport.BookShelfDetailFragment fragment)
			{
				this.fragment = fragment;
			}

			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Position of the tapped item's ID in the catalog list. With no match catid equals
				// the list size, get throws, and an empty ComicItem is shown.
				int catid = 0;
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

				// Scrolls back to the top before the new item fills the view.
				fragment.sv_detail.scrollTo(0, 0);
			  	
				fragment.setDetailView(fragment.m_comicItem);
			}
		}
