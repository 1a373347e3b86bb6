/*
 * Downloads the files of one trial product, passed as item[0], in the same order as the full
 * download task, but it installs through ShopTools.installBookTrial and sends tracker event 204.
 * The tracker event goes out on its own thread, and its failures are printed and ignored. Text
 * files come first; then the trial install starts on another thread while images, thumbnails and
 * sounds download. Progress lands in the shared session, and every update posts a message to the
 * splash progress handler. I/O failures and missing product data are reported through the error
 * handler under the constructor's bookId.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.format.DateFormat;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopTools;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class ImageDownloadTaskTrial extends AsyncTask<ProductItem, Void, Boolean> {

	Context context;
	int bookId;
	Singleton session = Singleton.getSession();
	
	public ImageDownloadTaskTrial(Context context, int bookId){
		this.context = context;
		this.bookId = bookId;
	}
	
	@Override
	protected Boolean doInBackground(ProductItem... item) {
		SessionSingleton application = SessionSingleton.getApplication(context);
		CatalogItem cat = application.boughtProducts;
		cat.getProductList();
		final SharedPreferences prefs = application.getPrefs();
		// Runs independently of the download: any exception is printed and ignored.
		new Thread(new Runnable(){
			public void run(){
				try {
	                String token = android.provider.Settings.Secure.ANDROID_ID;
	                if (token.toLowerCase().equals(android.provider.Settings.Secure.ANDROID_ID)) {
	                    token = Build.SERIAL;
	                }
	                TrackerObject tracker = new TrackerObject();
	                tracker.appID = context.getString(R.string.tracker_app_id);
	                tracker.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	                tracker.device = "" + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
	                tracker.device_os = "" + android.os.Build.VERSION.SDK_INT;
	                tracker.eventCreated = "" + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
	                // The hint is the product's own ID, read from item[0] on this thread.
	                tracker.eventHint = "" + item[0].comicItem.ID;
	                tracker.event = "204";
	                tracker.languageCode = Locale.getDefault().getLanguage();
	                tracker.marketID = context.getString(R.string.market_id);
	                tracker.osID = context.getString(R.string.os_id);
	                tracker.trackerID = token;
	                session.trackerStack.add(tracker);
	                Singleton.serializeSingleton(context);
	                Connection.sendTracker(context);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } 
			}
		}).start();
		
		// Keyed by the constructor's bookId, e.g. installdate42.
		prefs.edit().putLong("installdate"+bookId, System.currentTimeMillis()).commit();
		try{
			
			// With 3 text and 5 image files and one item, maxSize is 8; the second image (j=1)
			// reports (3+1)/8, i.e. 50.
			float maxSize = item.length*(item[0].textFileURLs.size()+item[0].imageURLs.size()+item[0].thumbURLs.size()+item[0].soundURLs.size());
			float progress=1;
			sendMsg(bookId, (int) progress);
			for(int i=0;i<item.length;i++){
				
				try{
					for(int j=0;j<item[0].textFileURLs.size();j++){
						Connection.putImageToSD(context, item[0].textFileURLs.get(j),bookId,ImageDownloadTask.Download.Text);
						progress = (float) j;
						sendMsg(bookId, (int) ((progress/maxSize)*100));
					}
					// The trial install result is not checked, and unlike the full task no
					// installed-products list is saved here.
					new Thread(new Runnable(){
						public void run(){
							ShopTools.installBookTrial(context, bookId, item[0].comicItem);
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
					// Pauses two seconds before the ID is added to downloadedProducts.
					Thread.sleep(2000);
					application.downloadedProducts.add(bookId);
					sendMsg(bookId, 100);
				} catch(IOException e){
					// After an I/O failure, 100 is recorded and the error is reported; the product
					// is not marked downloaded.
					sendMsg(bookId,100);
					sendErrorMsg(bookId);
				} catch(InterruptedException e){
					sendErrorMsg(bookId);
				}
			}
		} catch(NullPointerException e){
			sendMsg(bookId, 100);
			try {
				Thread.sleep(2000);
				sendErrorMsg(bookId);
			} catch (InterruptedException e1) {
				sendErrorMsg(bookId);
			}
			
			
			return false;
		}
		
		
		
		return true;
	}
	
	
	/**
	 * Not throttled: each call posts a message, so a product with 40 files posts at least 40.
	 */
	private void sendMsg(int bookId, int progress) {
		SessionSingleton application = SessionSingleton.getApplication(context);
		Message msg = new Message();
		msg.what = bookId;
		// Values of 5 or less are stored as 5.
		if(progress>5){
			application.progress=progress;
			application.installProgress.put(""+bookId, progress);
		}
		else{
			application.progress = 5;
			application.installProgress.put(""+bookId, 5);
		}
		application.getSplashProgressHandler().sendMessage(msg);
	}
	/**
	 * Posts only the book ID, in what, to the error handler.
	 */
	private void sendErrorMsg(int bookId) {
		SessionSingleton application = SessionSingleton.getApplication(context);
		Message message = new Message();
		message.what = bookId;
		application.getErrorHandler().sendMessage(message);
		
	}
}
