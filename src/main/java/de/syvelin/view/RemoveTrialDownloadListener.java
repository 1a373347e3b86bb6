/*
 * Replaces an installed trial copy of a comic with the full download. If the ID is in the trial
 * list, the comic's files, database row, trial-list entry and shelf entry are removed. The full
 * product is then loaded with the current token and handed to an ImageDownloadTask. While it
 * loads, the start button is disabled and the ID sits in loadingProducts. If the product cannot be
 * loaded, both are undone and a no-connection hint appears.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.shark.lib.Book;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.ImageDownloadTask;
import de.syvelin.shark.lib.ProductItem;

import java.util.List;

class RemoveTrialDownloadListener implements View.OnClickListener {
    		
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
		private final ComicItem m_ci;
		
		RemoveTrialDownloadListener(FragmentShelfSupport.BookShelfDetailFragment fragment, ComicItem m_ci) {
			this.fragment = fragment;
			this.m_ci = m_ci;
		}
    	
        @Override
        public void onClick(View view) {
        	// When no trial copy is installed, the cleanup is skipped but the full download still
        	// runs.
        	if (fragment.application.installedTrialProducts.contains(m_ci.ID)){
            	FileHandler.deleteBookfromSD(fragment.getActivity().getApplicationContext(), m_ci.ID);
    			// A failing database step is only printed, and the trial list and shelf are still
    			// updated.
    			try {
    				fragment.application.getDbHelper().open();
    				fragment.application.getDbHelper().deleteBookfromDB(m_ci.ID);
    				fragment.application.getDbHelper().close();
    			} catch (Exception e1) {
    				e1.printStackTrace();
    			}
    			// pos is the index of the first shelf book with this ID. For IDs [2, 6, 9] and ID
    			// 6, it is 1.
    			int pos = 0;
    			List<Book> lb = fragment.application.getBooks();
    			for(Book book : lb){
    				if (book.bookId == m_ci.ID) {break;}
    				pos++;
    			}
    			// The trial list is saved right after the removal, so the stored list matches the
    			// one in memory.
    			fragment.application.installedTrialProducts.remove(Integer.valueOf(m_ci.ID));
    			ShopSerializer.serializeInstalledTrialProductList(fragment.application.installedTrialProducts, fragment.getActivity());	
    			fragment.application.getBooks().remove(pos);
            }
            // trialDownload is cleared because what follows is the full download, not a trial.
            fragment.trialDownload = false;
        	fragment.start.setClickable(false);
        	fragment.application.loadingProducts.add(m_ci.ID);
            ProductItem pi = Connection.loadProductGet(m_ci.ID, fragment.application.getToken(), fragment.getActivity());
            if (pi != null){
            	pi.comicItem = m_ci;
            	ImageDownloadTask idt = new ImageDownloadTask(fragment.getActivity(), m_ci.ID);
            	idt.execute(pi);
            }
            else{
            	// The product could not be loaded, so the start button and the loadingProducts
            	// entry are restored before the hint.
            	fragment.application.loadingProducts.remove(Integer.valueOf(m_ci.ID));
            	fragment.start.setClickable(true);
	   			fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity());
	    		fragment.alertDialog.setTitle(fragment.getString(R.string.hint));
	    		fragment.alertDialog.setMessage(fragment.getString(R.string.noconnection));
	    		fragment.alertDialog.setNegativeButton(R.string.cancel, null);
	    		fragment.alertDialog.show();
            }
    	}
    }
