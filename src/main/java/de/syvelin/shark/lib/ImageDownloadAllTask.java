/*
 * Downloads and installs every product in the session's bought-products catalog in the background.
 * For each catalog entry it fetches the product description with the session token and, if that
 * fails, logs in once more with stored credentials and retries. It then saves the text, image,
 * thumbnail and sound files, starting the book install on a separate thread once the text files
 * are saved. Progress goes into shared session state through sendMsg, and throttled handler
 * messages prompt the UI to refresh. Failures are reported by product ID through the session's
 * error handler.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.preference.PreferenceManager;

import de.syvelin.lib.ShopTools;
import de.syvelin.lib.ShopUser;

import java.io.IOException;

public class ImageDownloadAllTask extends AsyncTask<ProductItem, Void, Boolean> {

	Context context;
	/**
	 * Overwritten with each loaded product's ID before it is first used in doInBackground, so the
	 * constructor value does not reach progress or install calls.
	 */
	int bookId;
	
	public ImageDownloadAllTask(Context context, int bookId){
		this.context = context;
		this.bookId = bookId;
	}
	
	@Override
	protected Boolean doInBackground(ProductItem... item) {
		SessionSingleton application = SessionSingleton.getApplication(context);
		CatalogItem cat = application.boughtProducts;
		cat.getProductList();
		final SharedPreferences prefs = application.getPrefs();
		final SessionSingleton applicationSingleton = application;
		for(ComicItem ci : cat.getProductList()) {
			try{
				// The ID is recorded as loading before the request, and the retry path adds it
				// again.
				applicationSingleton.loadingProducts.add(ci.ID);
				
				item[0] = Connection.loadProductGet(ci.ID, applicationSingleton.getToken(),context);
			}catch(Exception e){
				// token may have expired: log in again and retry once
				try {
					// Reads the email and password kept in default shared preferences (empty
					// string if absent), stores a fresh token in the session and retries once; a
					// second failure reports the catalog ID and skips to the next product.
					final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					
					String pass1  = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					ShopUser loginUser= new ShopUser();					
					loginUser.EMail = email;
					loginUser.Password = pass1;
	
					applicationSingleton.setToken(Connection.getACSTokenPost(loginUser, context));
					applicationSingleton.loadingProducts.add(ci.ID);
					item[0] = Connection.loadProductGet(ci.ID, applicationSingleton.getToken(),context);
				} catch (Exception e1) {
					sendErrorMsg(ci.ID);
					continue;
				}
			}
			bookId = item[0].productID;
			// Stores the current time under a key built from the product ID, e.g. installdate42
			// for product 42.
			prefs.edit().putLong("installdate"+bookId, System.currentTimeMillis()).commit();
			try{
				// The total file count drives the percentages. With 2 text, 3 image, 0 thumb and 1
				// sound file, maxSize is 6, and the second image (j=1) gives progress 2+1=3, which
				// is sent as 50.
				float maxSize = item.length*(item[0].textFileURLs.size()+item[0].imageURLs.size()+item[0].thumbURLs.size()+item[0].soundURLs.size());
				float progress=1;
				System.out.println(bookId);
				sendMsg(bookId, (int) progress);
				for(int i=0;i<item.length;i++){
					
					try{
						for(int j=0;j<item[0].textFileURLs.size();j++){
							Connection.putImageToSD(context, item[0].textFileURLs.get(j),bookId,ImageDownloadTask.Download.Text);
							progress = (float) j;
							sendMsg(bookId, (int) ((progress/maxSize)*100));
						}
						final int installId = bookId;
						final ProductItem installItem = item[0];
						// Starts once the text files are saved and runs alongside the remaining
						// image, thumbnail and sound downloads.
						new Thread(new Runnable(){
							public void run(){
								System.out.println("INSTALL");
								ShopTools.installBook(context, installId, installItem.comicItem);
							}
						}).start();
						for(int j=0;j<item[0].imageURLs.size();j++){
							Connection.putImageToSD(context, item[0].imageURLs.get(j),bookId,ImageDownloadTask.Download.Image);
							progress = (float) item[0].textFileURLs.size()+j;
							sendMsg(bookId, (int) ((progress/maxSize)*100));
						}
						for(int j=0;j<item[0].thumbURLs.size();j++){
							Connection.putImageToSD(context, item[0].thumbURLs.get(j),bookId,ImageDownloadTask.Download.Thumb);
							progress = (float) item[0].imageURLs.size()+item[0].textFileURLs.size()+j;
							sendMsg(bookId, (int) ((progress/maxSize)*100));
						}
						for(int j=0;j<item[0].soundURLs.size();j++){
							Connection.putImageToSD(context, item[0].soundURLs.get(j),bookId,ImageDownloadTask.Download.Sound);
							progress = (float) item[0].thumbURLs.size()+item[0].imageURLs.size()+item[0].textFileURLs.size()+j;
							sendMsg(bookId, (int) ((progress/maxSize)*100));
						}
						
						sendMsg(bookId, 100);
						// Waits ten seconds after the last file before marking the product as
						// downloaded; 100 is sent both before and after the wait.
						Thread.sleep(10000);
						application.downloadedProducts.add(bookId);
						sendMsg(bookId, 100);
					} catch(IOException e){
						// After an I/O failure the product stays out of downloadedProducts and is
						// reported through the error handler.
						sendMsg(bookId,100);
						sendErrorMsg(bookId);
					} catch(InterruptedException e){
						sendErrorMsg(bookId);
					}
				}
			} catch(NullPointerException e){
				// A null product or URL list lands here: 100 is recorded, the error goes out two
				// seconds later, and the outer loop moves on to the next catalog entry.
				sendMsg(bookId, 100);
				try {
					Thread.sleep(2000);
					sendErrorMsg(bookId);
				} catch (InterruptedException e1) {
					sendErrorMsg(bookId);
				}
			}
		}

		return true;
	}

	/**
	 * The message carries only the product ID in what and no other detail.
	 */
	private void sendErrorMsg(int bookId) {
		SessionSingleton application = SessionSingleton.getApplication(context);
		Message message = new Message();
		message.what = bookId;
		application.getErrorHandler().sendMessage(message);
		
	}


	/**
	 * Set two seconds after construction, so calls in the first two seconds update progress but
	 * post no handler message.
	 */
	long timestamp = System.currentTimeMillis() + 2000;
	private void sendMsg(int bookId, int progress) {
		SessionSingleton application = SessionSingleton.getApplication(context);
		Message msg = new Message();
		msg.what = bookId;
		// notify the progress handler at most every two seconds
		if(System.currentTimeMillis() > timestamp){
			timestamp = System.currentTimeMillis() + 2000;
			application.getSplashProgressHandler().sendMessage(msg);
		}
		// Values of 5 or less, including the 0 from the first file, are stored as 5.
		if(progress>5){
			application.progress=progress;
			application.installProgress.put(""+bookId, progress);
		}
		else{
			application.progress = 5;
			application.installProgress.put(""+bookId, 5);
		}
	}
}
