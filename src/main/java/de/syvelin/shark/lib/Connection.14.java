/*
 * Downloads book content, store images and export files over HTTPS into the app's external files
 * directory, and calls a store web service to load products, check a login and register users. The
 * three download methods share one pattern: open the connection, report the content length to the
 * session's download state, choose a directory and file name from the book id and type, write only
 * when the file is missing or its length differs from that content length, then, in the first two,
 * post a message to the session's update handler. The product and login methods send GET requests
 * with a WRAP access token and copy the JSON reply into ProductItem or ShopUser fields.
 * registerPost relies on getACSTokenPost and deRegisterPost, and on the static REGRTY counter,
 * which persists across its recursive calls.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopUser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {
	
	/**
	 * Set back to 15 by DownloadExportFile after each export write that finishes without an
	 * exception.
	 */
	private static int ATTEMPTS = 15;
	/**
	 * Remaining re-registration retries for registerPost. It is static, so every caller shares it.
	 * It counts down on each retry and is put back to 15 both on success and when the retries run
	 * out.
	 */
	private static int REGRTY = 15;
	
	/**
	 * Saves one indexed item of a book. Failures while opening the connection or preparing the
	 * directory are rethrown wrapped in an IOException. Failures while writing the file are only
	 * printed. The input stream is closed in the finally block on every path.
	 */
	public static void DownloadContent(Context context,IndexURL url,int BookId,ImageDownloadTask.Download typ) throws IOException
	{	 
	
	InputStream input_s = null;
    HttpsURLConnection conexion;
    
    
	try {
		// The cast throws ClassCastException for a non-HTTPS URL; the outer catch wraps that in an
		// IOException.
		conexion = (HttpsURLConnection) url.url.openConnection();
		 // getContentLength returns -1 when the server sends no length. No file length can equal
		 // -1, so an existing file is then always downloaded again.
		 int length = conexion.getContentLength();	 
		 SessionSingleton ss = SessionSingleton.getApplication(context);
		 ss.getDls().setDownloadMaxSize(length);
		 input_s = conexion.getInputStream();
		 File dir=null;
		 // Image goes to images/<BookId>, Thumb goes to thumbs/<BookId>, and every other type,
		 // Sound included, goes to sounds/<BookId>. For example, BookId 42 with an image lands in
		 // images/42.
		 if(typ == ImageDownloadTask.Download.Image)
			 dir = context.getExternalFilesDir("images/"+BookId);
		 else if(typ == ImageDownloadTask.Download.Thumb)
			 dir = context.getExternalFilesDir("thumbs/"+BookId);
		 else
			 dir = context.getExternalFilesDir("sounds/"+BookId);
		 
		 // getExternalFilesDir returns null when external storage is unavailable. dir.exists()
		 // then throws a NullPointerException, which surfaces to the caller as an IOException.
		 if(!dir.exists())
			 dir.mkdirs();
		 // If the directory is not writable, the method returns without saving a file and without
		 // notifying the handler.
		 if(dir.canWrite()){
			 File file = null;
			 // The file name is the type prefix plus the URL index, so index 3 of an image becomes
			 // image_3. Each index of a book therefore has its own file.
			 if(typ == ImageDownloadTask.Download.Image)
				 file = new File(dir,"image_"+url.index );
			 else if(typ == ImageDownloadTask.Download.Thumb)
				 file = new File(dir,"thumb_"+url.index );
			 else
				 file = new File(dir,"sound_"+url.index );
			 
			 boolean existingFileNew =!file.exists();
			 // True only when the file exists and its byte length differs from the reported
			 // content length.
			 boolean existingFileSize = file.exists()?(file.length() != length & file.exists()? true: false):false;
			
			 // Example: an existing file of 10240 bytes with a content length of 10240 skips the
			 // write, but the handler below is still notified.
			 if(existingFileSize| existingFileNew){
			 try {
				 if(typ == ImageDownloadTask.Download.Sound){
					// sounds are stored as they are, everything else Base64-encoded
			        FileOutputStream fos = new FileOutputStream(file);
					final int BUFFER_SIZE = 8192; // 8 kb
	    			byte[] buffer = new byte[BUFFER_SIZE];
	    			
	    			int bytesRead;
	    			// read returns -1 at the end of the stream, which ends the copy.
	    			while ((bytesRead = input_s.read(buffer)) > 0 ) {
		    			fos.write(buffer, 0, bytesRead);
	    			}
	    			fos.close();
				 }else{
					 
					
					FileOutputStream fos = new FileOutputStream( file );
					// Bytes are encoded before they reach the file. Base64.DEFAULT also inserts
					// line breaks into the encoded output.
					Base64OutputStream b64os = new Base64OutputStream( fos, Base64.DEFAULT );
	
					final int BUFFER_SIZE = 8192; // 8 kb
	    			byte[] buffer = new byte[BUFFER_SIZE];
	    			
	    			int bytesRead;
	    			try {
	    			while ((bytesRead = input_s.read(buffer)) > 0 ) {
		    			b64os.write(buffer, 0, bytesRead);
	    			}
	    			// Closing the Base64 stream writes the final partial group with its padding.
	    			// Without this step the last one or two input bytes would never reach the
	    			// file.
	    			b64os.close();
	    			} finally {
	    			fos.close();
	    			}
	    			
	    			fos.close();
				 }
     			
			}catch(Exception ex){
				// A failed write is only logged. Control goes on to notify the handler as if the
				// item had been saved.
				ex.printStackTrace();
			}
			}
			 if(ss.getUpdateViewHandler()!=null){
                 Message msg = new Message();
                 // arg1 carries the URL index, so the receiving handler can tell which item
                 // finished.
                 msg.arg1 = url.index;
 	 			 ss.getUpdateViewHandler().sendMessage(msg);
			 }
		 }
	 
	 }catch (Exception e1) {
		// Every exception is wrapped, runtime exceptions included, so callers only need to handle
		// IOException.
		throw new IOException(e1);
	}finally{
		if(input_s != null)
			input_s.close();
	}
			
	}
	
	/**
	 * Saves one store image of a book under store/<BookId>, always Base64-encoded. Exceptions in
	 * the outer block are caught and not passed to the caller.
	 */
	public static void DownloadStoreImages(Context context,IndexURL url,int BookId,StoreImageDownloadTask.storeDownload typ) throws IOException
	{	 
	InputStream input_s = null;
    HttpsURLConnection conexion;
    
    try {
		conexion = (HttpsURLConnection) url.url.openConnection();
		 int length = conexion.getContentLength();	 
		 SessionSingleton ss = SessionSingleton.getApplication(context);
		 ss.getDls().setDownloadMaxSize(length);
		 input_s = conexion.getInputStream();
		 File dir = context.getExternalFilesDir("store/"+BookId);
		 if(!dir.exists())
			 dir.mkdirs();
		 if(dir.canWrite()){
			 File file = null;
			 // COVER maps to cover, THUMB to thumb, FEATURE to feature, FEATURETABBIG to
			 // featuretabbig, FEATURETABSMALL to featuretabsmall, and anything else to image.
			 // These names carry no index, so each kind holds one file per book.
			 if(typ == StoreImageDownloadTask.storeDownload.COVER)
				 file = new File(dir,"cover" );
			 else if(typ == StoreImageDownloadTask.storeDownload.THUMB)
				 file = new File(dir,"thumb" );
			 else if(typ == StoreImageDownloadTask.storeDownload.FEATURE)
				 file = new File(dir,"feature" );
			 else if(typ == StoreImageDownloadTask.storeDownload.FEATURETABBIG)
				 file = new File(dir,"featuretabbig" );
			 else if(typ == StoreImageDownloadTask.storeDownload.FEATURETABSMALL)
				 file = new File(dir,"featuretabsmall" );
			 else
				 file = new File(dir,"image"  );
			 
			 boolean existingFileNew =!file.exists();
			 boolean existingFileSize = file.exists()?(file.length() != length & file.exists()? true: false):false;
			 
			 // This condition guards only the following try block. The handler notification below
			 // runs whether or not a write happened.
			 if(existingFileSize| existingFileNew)
			 try {
			 
				FileOutputStream fos = new FileOutputStream( file );
				Base64OutputStream b64os = new Base64OutputStream( fos, Base64.DEFAULT );

				final int BUFFER_SIZE = 8192; // 8 kb
    			byte[] buffer = new byte[BUFFER_SIZE];
    			int bytesRead;
    			try {
    			while ((bytesRead = input_s.read(buffer)) > 0 ) {
	    			b64os.write(buffer, 0, bytesRead);
    			}
    			b64os.close();
    			} finally {
    			fos.close();
    			}

    			fos.close();
	    		
	    		
			}catch(Exception e){
			}
			
			if(ss.getUpdateViewHandler()!=null){
                Message msg = new Message();
	 			// No arg1 is set, so the handler receives the default value 0.
	 			ss.getUpdateViewHandler().sendMessage(msg);
			}
			
		 }
	 
	 input_s.close();
	 }catch (Exception e1) {
	}
	}
	
		/**
		 * Saves a book's export data as one Base64-encoded file, export/<BookId>/comicexport.
		 * Exceptions are rethrown unchanged, and the session's download size is updated after each
		 * chunk.
		 */
		public static void DownloadExportFile(Context context,IndexURL url,int BookId) throws Exception
		{	 
		InputStream input_s = null;
	    HttpsURLConnection conexion;
	    
	    try {
			conexion = (HttpsURLConnection) url.url.openConnection();
			int length = conexion.getContentLength();	 
			SessionSingleton ss = SessionSingleton.getApplication(context);
			ss.getDls().setDownloadMaxSize(length);
			input_s = conexion.getInputStream();
			 File dir = context.getExternalFilesDir("export/"+BookId);
			 if(!dir.exists())
				 dir.mkdirs();
			 if(dir.canWrite()){
				 File file = new File(dir,"comicexport" );
				 boolean existingFileNew =!file.exists();
				 boolean existingFileSize = file.exists()?(file.length() != length & file.exists()? true: false):false;

				 if(existingFileSize| existingFileNew)
				 try {
				 
					FileOutputStream fos = new FileOutputStream( file );
					Base64OutputStream b64os = new Base64OutputStream( fos, Base64.DEFAULT );
					final int BUFFER_SIZE = 8192; // 8 kb
    				byte[] buffer = new byte[BUFFER_SIZE];
    				int bytesRead;
    				try {
    				while ((bytesRead = input_s.read(buffer)) > 0 ) {
	    				b64os.write(buffer, 0, bytesRead);
	    				// Reports the current length of the file on disk. That is the encoded
	    				// output flushed so far, not the raw bytes read.
	    				ss.getDls().setDownloadSize((int)file.length());
    				}
    				b64os.close();
    				} finally {
    				fos.close();
    				}
    				ATTEMPTS = 15;
				}catch(Exception e){
						throw e;
				}
			}	 
				 input_s.close();
		 }catch (Exception e1) {
			throw e1;
		}
	 }

	/**
	 * Loads a product's details with the user's token. On a 401 it reads the stored email and
	 * password, fetches a new token through getACSTokenPost, saves it in the session and repeats
	 * the request once. It returns null if renewing the token fails or if a listed exception is
	 * caught.
	 */
	public static ProductItem loadProductGet(int productID, String token, Context context) {
		
		SessionSingleton application=SessionSingleton.getApplication(context);
		 
		String requestURL="https://store.shop.example/StoreService/LoadProduct/"+productID;
		URI uri1;
		try {
			// Parsing the URL here makes a malformed request URL fail with URISyntaxException,
			// which is caught below.
			uri1 = new URI(requestURL);
			
			HttpClient connection = new DefaultHttpClient();
            HttpGet get = new HttpGet(requestURL);
           
           get.setHeader("Content-type", "text/json");
           // The header takes the form WRAP access_token="<token>".
           get.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

	 		
	 		HttpResponse response = connection.execute(get);
	 		
	 		if(response.getStatusLine().getStatusCode()==401){
	 			//Token expires
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					// Empty strings are used when no credentials were saved, and the token request
					// is still made with them.
					String pass1 = app_preferences.getString("password","");
					String email  =app_preferences.getString("email","");
					ShopUser loginUser = new ShopUser();
					loginUser.EMail=email;
					loginUser.Password=pass1;
					application.setToken(getACSTokenPost(loginUser,context));
					
				} catch(Exception ex){
					ex.printStackTrace();
					return null;
					
				}  
				 
	 			// A fresh client and request are built for the single retry. A second 401 is not
	 			// retried; its body is parsed like any other reply.
	 			connection = new DefaultHttpClient();
	            get = new HttpGet(requestURL);
	 			
	            get.setHeader("Content-type", "text/json"); 
	 			get.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));
	 			response = connection.execute(get);
	 		}
	 		
            String finalResult = EntityUtils.toString(response.getEntity());
            
            JSONObject jsonproductobject = new JSONObject(finalResult);
            
            ProductItem productContent = new ProductItem();
            JSONObject contentObject = null;
            ArrayList<IndexURL> thumbURLs = new ArrayList<IndexURL>();
            
            // A present, nonzero ErrorCode returns an item with only errorCode and message set. An
            // ErrorCode of 0, or none at all, continues to the content.
            if (!jsonproductobject.isNull("ErrorCode")	&& jsonproductobject.getInt("ErrorCode") != 0) {
            	productContent.errorCode=jsonproductobject.getInt("ErrorCode");
            	if (!jsonproductobject.isNull("Message"))
            		productContent.message = jsonproductobject.getString("Message");
            	return productContent;
            }
            
            if (!jsonproductobject.isNull("LoadProduct"))
            	contentObject = jsonproductobject.getJSONObject("LoadProduct");
            
            
            // Each field is copied only when it is present and not JSON null; otherwise the
            // ProductItem default stays. Text file URLs always get index 0, while the other lists
            // take "Index" from each entry, so an image entry with Index 2 becomes IndexURL(url,
            // 2).
            if (contentObject != null) {
            	if (!contentObject.isNull("MarketID"))
            		productContent.marketID = contentObject.getString("MarketID");
            	if (!contentObject.isNull("ProductID"))
            		productContent.productID = contentObject.getInt("ProductID");
            	if (!contentObject.isNull("Version"))
            		productContent.version = contentObject.getInt("Version");
            	if (!contentObject.isNull("TextfileURLs"))
            		for (int i=0; i<contentObject.getJSONArray("TextfileURLs").length(); i++)
                    	productContent.textFileURLs.add(new IndexURL(new URL(contentObject.getJSONArray("TextfileURLs").getJSONObject(i).getString("URL")),0));
            	if (!contentObject.isNull("ImageURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ImageURLs").length(); i++)
                    	productContent.imageURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ImageURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ImageURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("ThumbnailURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ThumbnailURLs").length(); i++)
            			productContent.thumbURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("SoundURLs"))
            		for (int i=0; i<contentObject.getJSONArray("SoundURLs").length(); i++)
            			productContent.soundURLs.add(new IndexURL(new URL(contentObject.getJSONArray("SoundURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("SoundURLs").getJSONObject(i).getInt("Index")));
            }
            
            return productContent;
            
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// Reached only after one of the caught checked exceptions. Runtime exceptions propagate to
		// the caller.
		return null;
	}
	
	/**
	 * Loads a product's trial content without authorization, so there is no token renewal. Parsing
	 * and error handling match loadProductGet.
	 */
	public static ProductItem loadProductTrialGet(int productID) {		
		String requestURL="https://store.shop.example/StoreService/LoadProductTrial/"+productID;
		URI uri1;
		try {
			uri1 = new URI(requestURL);
			HttpClient connection = new DefaultHttpClient();
            HttpGet get = new HttpGet(requestURL);
            get.setHeader("Content-type", "text/json"); 
	 		HttpResponse response = connection.execute(get);
            String finalResult = EntityUtils.toString(response.getEntity());
            
            // A reply of 20 characters or fewer, such as an empty body, is treated as no product,
            // and the method returns null.
            if (finalResult.length()>20) {
            	
            	JSONObject jsonproductobject = new JSONObject(finalResult);
            
            	ProductItem productContent = new ProductItem();
            	JSONObject contentObject = null;
            	ArrayList<IndexURL> thumbURLs = new ArrayList<IndexURL>();
            
            	if (!jsonproductobject.isNull("ErrorCode")	&& jsonproductobject.getInt("ErrorCode") != 0) {
            		productContent.errorCode=jsonproductobject.getInt("ErrorCode");
            		if (!jsonproductobject.isNull("Message"))
            			productContent.message = jsonproductobject.getString("Message");
            		return productContent;
            	}
            
            if (!jsonproductobject.isNull("LoadProduct"))
            	contentObject = jsonproductobject.getJSONObject("LoadProduct");
            
            
            if (contentObject != null) {
            	if (!contentObject.isNull("MarketID"))
            		productContent.marketID = contentObject.getString("MarketID");
            	if (!contentObject.isNull("ProductID"))
            		productContent.productID = contentObject.getInt("ProductID");
            	if (!contentObject.isNull("Version"))
            		productContent.version = contentObject.getInt("Version");
            	if (!contentObject.isNull("TextfileURLs"))
            		for (int i=0; i<contentObject.getJSONArray("TextfileURLs").length(); i++)
                    	productContent.textFileURLs.add(new IndexURL(new URL(contentObject.getJSONArray("TextfileURLs").getJSONObject(i).getString("URL")),0));
            	if (!contentObject.isNull("ImageURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ImageURLs").length(); i++)
                    	productContent.imageURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ImageURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ImageURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("ThumbnailURLs"))
            		for (int i=0; i<contentObject.getJSONArray("ThumbnailURLs").length(); i++)
            			productContent.thumbURLs.add(new IndexURL(new URL(contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("ThumbnailURLs").getJSONObject(i).getInt("Index")));
            	if (!contentObject.isNull("SoundURLs"))
            		for (int i=0; i<contentObject.getJSONArray("SoundURLs").length(); i++)
            			productContent.soundURLs.add(new IndexURL(new URL(contentObject.getJSONArray("SoundURLs").getJSONObject(i).getString("URL")),contentObject.getJSONArray("SoundURLs").getJSONObject(i).getInt("Index")));
            }
            
            return productContent;
            }
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return null;
	}
			
	
	
	/**User login
	 * 
	 * @param token access token of the user
	 * @return true if the user is registered and not locked
	 */
	public static boolean loginGet(String token) {

		// Parses the user record from the reply and reduces it to a single validity flag.
		String requestURL = "https://store.shop.example/StoreService/Login";
		boolean isuservalid = false;
		URI uri1;
		
		try {
			uri1 = new URI(requestURL);

			HttpClient connection = new DefaultHttpClient();
			HttpGet get = new HttpGet(requestURL);

			get.setHeader("Content-type", "text/json");
			get.setHeader("Authorization",
					String.format("WRAP access_token=\"%s\"", token));
			HttpResponse response = connection.execute(get);

			

			String finalResult = EntityUtils.toString(response.getEntity());

			JSONObject jsonuserobject = new JSONObject(finalResult);

			JSONObject contentObject = null;
			ShopUser su = new ShopUser();

			// Any nonzero ErrorCode means the user is not valid, and the record is not read.
			if (!jsonuserobject.isNull("ErrorCode")&& jsonuserobject.getInt("ErrorCode") != 0) {
				return false;
				
			}
				

			if (!jsonuserobject.isNull("User"))
				contentObject = jsonuserobject.getJSONObject("User");

			if (contentObject != null) {
				if (!contentObject.isNull("Email"))
					su.EMail = contentObject.getString("Email");
				// Flags are read as strings and parsed. getString turns a JSON boolean into "true"
				// or "false", and any other text parses as false.
				if (!contentObject.isNull("IsDeleted"))
					su.IsDeleted = Boolean.parseBoolean(contentObject.getString("IsDeleted"));
				if (!contentObject.isNull("IsLocked"))
					su.IsLocked = Boolean.parseBoolean(contentObject.getString("IsLocked"));
				if (!contentObject.isNull("Language"))
					su.Language = contentObject.getString("Language");
				if (!contentObject.isNull("Password"))
					su.Password = contentObject.getString("Password");
				if (!contentObject.isNull("Registration"))
					su.Registration = Boolean.parseBoolean(contentObject.getString("Registration"));
			}

				// Only Registration and IsLocked decide the result. IsDeleted and the other fields
				// are read but do not affect it.
				if (su.Registration && !su.IsLocked)
					isuservalid = true;
				else
					isuservalid = false;

			return isuservalid;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns false when a listed exception was caught.
		return isuservalid;
	}
	
	
	/**Register the user, then request an ACS token for the new account
	 * 
	 * @param user user information
	 * @param context
	 * @return server response, or "error"
	 */
	public static String registerPost(ShopUser user,Context context) {
		
		// Posts the new account as JSON, then checks the credentials by requesting a token,
		// re-registering when the token request returns error401.
		String requestURL = "https://store.shop.example/StoreService/Register";
		URI uri1;
		try {
			uri1 = new URI(requestURL);

			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(requestURL);
		
			
			String versionName = "";
		    
		    try {
		        // The version name stays empty if the package lookup fails, so CreatedApp may hold
		        // only a label or nothing.
		        PackageInfo packageInfo = context.getPackageManager()
		            .getPackageInfo(context.getPackageName(), 0);
		      versionName = packageInfo.versionName;
		    } 
		    catch (PackageManager.NameNotFoundException e) {
		        Log.e("tag", e.getMessage());
		    }
			JSONObject jsons = new JSONObject();
			jsons.put("Email", user.EMail);
			// Language is always sent as DE, regardless of the user's fields.
			jsons.put("Language", "DE");
			jsons.put("Password", user.Password);
			jsons.put("Registration", "true");
			// Four known MarketIDSuffix values each put a fixed label before the version name. Any
			// other suffix sends the version name alone.
			if(context.getString(R.string.MarketIDSuffix).equals("de.ehapa"))
				jsons.put("CreatedApp", "PublisherA/SeriesA "+versionName);
			else if(context.getString(R.string.MarketIDSuffix).equals("de.splitter"))
				jsons.put("CreatedApp", "PublisherB/Catalog "+versionName);
			else if(context.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead"))
				jsons.put("CreatedApp", "PublisherC/SeriesC "+versionName);
			else if(context.getString(R.string.MarketIDSuffix).equals("de.starwars"))
				jsons.put("CreatedApp", "PublisherD/SeriesD "+versionName);
			else
				jsons.put("CreatedApp", versionName);
			// Manufacturer and product name, joined by a space.
			jsons.put("CreatedDevice", Build.MANUFACTURER+" "+Build.PRODUCT);
			jsons.put("CreatedPlatform", "Android");
			
			HttpEntity entity = new StringEntity(jsons.toString());
			post.setEntity(entity);
			post.setHeader("Accept", "text/json");
			post.setHeader("Content-type", "text/json");
			
			HttpResponse response = connection.execute(post);
	 		
            String finalResult = EntityUtils.toString(response.getEntity());
            
            // The token request uses the same credentials that were just registered. Trace from
            // REGRTY 15: each failure decrements it and recurses, and the sixteenth call finds 0
            // and returns "error". That makes 16 registrations and 15 deregistrations, and the
            // recursive result is returned unchanged.
            if(getACSTokenPost(user,context).equals("error401")){
            	// registration not usable: remove it and try again, a limited number of times
            	if(REGRTY <=0){
            		REGRTY = 15;
            		return "error";
            	}
            	REGRTY--;
            	deRegisterPost(user,"");
            	return registerPost(user, context);   
            }
           
        	// Resetting here gives the next registration the full 15 retries.
        	REGRTY = 15;
        	return finalResult;}
		catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returned after any caught exception, including IndexOutOfBoundsException.
		return "error";	
	}
}
