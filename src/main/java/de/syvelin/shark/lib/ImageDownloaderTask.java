/*
 * Saves the page image and thumbnail of each page in the first list to storage for the
 * constructor's book, passing pageId-1 as the index.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

public class ImageDownloaderTask extends AsyncTask<List<Page>, Void, Boolean> {

	Context context;
	int bookId;
	
	public ImageDownloaderTask(Context context, int bookId){
		this.context = context;
		this.bookId = bookId;
	}
	
	@Override
	protected Boolean doInBackground(List<Page>... page) {
		for (Page p : page[0]) {
			try {
				Connection.putPageImageToSD(context, p.getPageId()-1,bookId);
				Connection.putThumbImageToSD(context, p.getPageId()-1,bookId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	
}
