/*
 * Runs on the UI thread after ProductLoadThread and branches on fragment.pi. A loaded product gets
 * its comic item attached, starts its asset download and is shown in a new detail fragment. A
 * missing product brings up an error dialog instead, and both branches dismiss the progress dialog
 * first.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.ProductItem;

//Opens the detail fragment once the product is loaded, otherwise shows a hint
class ProductLoadUiUpdate implements Runnable {
	
	final ProductLoadThread loader;
	private final ProgressDialog dlg;
	private final ComicItem comicItem;
	
	ProductLoadUiUpdate(ProductLoadThread loader, ProgressDialog dlg, ComicItem comicItem) {
		this.loader = loader;
		this.dlg = dlg;
		this.comicItem = comicItem;
	}
	
	public void run() {
		//Product now successfully loaded
		if(loader.fragment.pi != null) {
			dlg.dismiss();
			FragmentManager fm;
			
			loader.fragment.pi.comicItem = comicItem;
			
			//Trigger asynchronous download of all remaining product assets
			ImageDownloadTask idt = new ImageDownloadTask(loader.fragment.getActivity(), comicItem.ID);
		    idt.execute(loader.fragment.pi);
			
		    //Show detail fragment with new ProductItem and ComicItem
			fm = loader.fragment.getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// The current fragment is detached rather than removed, and the transaction goes on
			// the back stack, so pressing back reverses it and re-attaches the previous fragment.
			transaction.detach(loader.fragment.application.lastActiveFrag);
			
			loader.fragment.detailFragment = new FragmentShelfSupport.BookShelfDetailFragment();
			Bundle b = new Bundle();
			b.putSerializable("comicitem", comicItem);
			loader.fragment.detailFragment.setArguments(b);
			transaction.add(R.id.realtabcontent, loader.fragment.detailFragment, "detail");
			transaction.addToBackStack(null);
			// savedActiveFrag must be assigned before lastActiveFrag is overwritten, or the
			// reference to the fragment being hidden would be lost.
			loader.fragment.application.savedActiveFrag = loader.fragment.application.lastActiveFrag;
			loader.fragment.application.lastActiveFrag = loader.fragment.detailFragment;
			
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}
		else {
			//product detail for product could NOT be loaded
			dlg.dismiss();
			// Integer.valueOf makes this remove the element equal to the ID rather than the
			// element at that index, which clears the product's loading mark.
			loader.fragment.application.loadingProducts.remove(Integer.valueOf(comicItem.ID));
			loader.fragment.alertDialog = new AlertDialog.Builder(loader.fragment.getActivity()); 

			loader.fragment.alertDialog.setTitle(loader.fragment.getString(R.string.hint)); 

			loader.fragment.alertDialog.setMessage(loader.fragment.getString(R.string.noconnection)); 

			loader.fragment.alertDialog.setNegativeButton(R.string.cancel, null);
			loader.fragment.alertDialog.show();
		}
	}
}
