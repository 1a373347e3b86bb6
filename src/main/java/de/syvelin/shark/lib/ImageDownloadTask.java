/*
 * Downloads the files of one product, passed as item[0], and installs it as a book under the
 * constructor's ID. It first sends a tracker event on a separate thread. It then saves the text
 * files, starts the install on another thread, and continues with images, thumbnails and sounds
 * while recording progress in the shared session. On success the ID is added to
 * downloadedProducts; I/O failures and null data are reported through the session's error handler.
 * The Download enum selects the file category for Connection.putImageToSD and is also used by the
 * other download tasks.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.format.DateFormat;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopTools;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class ImageDownloadTask extends AsyncTask<ProductItem, Void, Boolean> {

	public static enum Download {Image, Thumb, Sound, Text}
	Context context;
	int bookId;
	/**
	 * Session that holds the tracker queue the tracker thread appends to.
	 */
	Singleton session = Singleton.getSession();
	
	public ImageDownloadTask(Context context, int bookId){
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
		// The tracker thread runs on its own: any exception is printed and ignored, and the
		// download proceeds whatever happens there.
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
	                tracker.eventHint = "" + item[0].comicItem.ID;
	                // This event code separates a full download from the trial task, which sends
	                // 204.
	                tracker.event = "203";
	                tracker.languageCode = Locale.getDefault().getLanguage();
	                tracker.marketID = context.getString(R.string.market_id);
	                tracker.osID = context.getString(R.string.os_id);
	                tracker.trackerID = token;
	                // The event is queued and the singleton persisted before sendTracker runs.
	                session.trackerStack.add(tracker);
	                Singleton.serializeSingleton(context);
	                Connection.sendTracker(context);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } 
			}
		}).start();
		
		// The install date is keyed by the constructor's bookId, not by the product's own ID.
		prefs.edit().putLong("installdate"+bookId, System.currentTimeMillis()).commit();
		try{
			
			// maxSize is item[0]'s file count times the array length. For example, 4 text and 6
			// image files with one item give 10, and the third image (j=2) reports (4+2)/10, i.e.
			// 60.
			float maxSize = item.length*(item[0].textFileURLs.size()+item[0].imageURLs.size()+item[0].thumbURLs.size()+item[0].soundURLs.size());
			float progress=1;
			sendMsg(bookId, (int) progress);
			for(int i=0;i<item.length;i++){
				
				try{
					for(int j=0;j<item[0].textFileURLs.size();j++){
						Connection.putImageToSD(context, item[0].textFileURLs.get(j),bookId,Download.Text);
						progress = (float) j;
						sendMsg(bookId, (int) ((progress/maxSize)*100));
					}
					// The install starts after the text files and runs alongside the remaining
					// downloads; only when installBook returns true is the installed-products list
					// saved.
					new Thread(new Runnable(){
						public void run(){
							if((ShopTools.installBook(context, bookId, item[0].comicItem))){
								ShopSerializer.serializeInstalledProductList(applicationSingleton.installedProducts, context);
							}
				
						}
					}).start();
					for(int j=0;j<item[0].imageURLs.size();j++){
						Connection.putImageToSD(context, item[0].imageURLs.get(j),bookId,Download.Image);
						progress = (float) item[0].textFileURLs.size()+j;
						sendMsg(bookId, (int) ((progress/maxSize)*100));
					}
					for(int j=0;j<item[0].thumbURLs.size();j++){
						Connection.putImageToSD(context, item[0].thumbURLs.get(j),bookId,Download.Thumb);
						progress = (float) item[0].imageURLs.size()+item[0].textFileURLs.size()+j;
						sendMsg(bookId, (int) ((progress/maxSize)*100));
					}
					for(int j=0;j<item[0].soundURLs.size();j++){
						Connection.putImageToSD(context, item[0].soundURLs.get(j),bookId,Download.Sound);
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
	 * Posts only the book ID, in what, to the session's error handler.
	 */
	private void sendErrorMsg(int bookId) {
		SessionSingleton application = SessionSingleton.getApplication(context);
		Message message = new Message();
		message.what = bookId;
		application.getErrorHandler().sendMessage(message);
	}


	/**
	 * Set two seconds after construction, so calls in the first two seconds post no handler
	 * message.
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
		// Values of 5 or less, such as the 0 reported for the first text file, are stored as 5.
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
