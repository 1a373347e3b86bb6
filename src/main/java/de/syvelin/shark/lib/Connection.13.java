/*
 * Talks to a shop web service over HTTP: it turns JSON replies into genre and territory lists,
 * posts profile updates and purchase requests, and retries media downloads. Each query comes in
 * two forms: a GET form that fetches and then parses, and a Parse form that runs the same parsing
 * on a string the caller supplies. The POST methods send a JSON body with a WRAP access token. On
 * HTTP 401 they log in again through getACSTokenPost, using the email and password held in the
 * default shared preferences. They store the new token in SessionSingleton and send the same
 * entity once more. Both download methods share the static ATTEMPTS counter.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopUser;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {

	/**
	 * The language is appended to the URL without encoding, so a value with a space makes new URI
	 * throw URISyntaxException, and the method returns an empty list. Every failure is caught and
	 * printed rather than thrown. A JSONException partway through the loop returns the genres
	 * already added, so the caller can get a partial list.
	 */
	public static ArrayList<Genre> queryGenresGet(String language){
		String url = "https://api.bookshop.example/ShopService/QueryGenres/" + language ;
		ArrayList<Genre> genreList = new ArrayList<Genre>();
		try {

			// validates the URL
			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			get.setHeader("Content-type", "text/json");

			HttpResponse response = connection.execute(get);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray genres  = null;

			// A missing or JSON-null "Genres" key leaves genres null, which skips the loop and
			// yields an empty list.
			if(!jsonproductobject.isNull("Genres")){
				genres = jsonproductobject.getJSONArray("Genres");
			}

			if(genres != null){
				// Running up to length()-1 inclusive is the same as i < length(), so an empty
				// array gives no iterations.
				for(int i =0;i<=genres.length()-1;i++){

					Genre g = new Genre();

					// Title and ID are each optional, and every element becomes a Genre. For
					// example, [{"Title":"Crime"},{"ID":4}] yields two Genres: the first has only
					// Title set and the second only Id.
					if(!genres.getJSONObject(i).isNull("Title")){
						g.Title = genres.getJSONObject(i).getString("Title");
					}

					if(!genres.getJSONObject(i).isNull("ID")){
						// An ID that cannot be read as an int throws JSONException, which ends the
						// loop with the genres parsed so far.
						g.Id = genres.getJSONObject(i).getInt("ID");
					}
					
					genreList.add(g);

				}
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
		return genreList;
	}
	
	/**
	 * Uses the same parsing rules as queryGenresGet, applied to a JSON string already in hand.
	 * Text that is not a JSON object gives an empty list.
	 */
	public static ArrayList<Genre> queryGenresParse(String JSONString) {
		ArrayList<Genre> genreList = new ArrayList<Genre>();
		
		try {
			String result = JSONString;
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray genres  = null;
			
			if(!jsonproductobject.isNull("Genres")){
				genres = jsonproductobject.getJSONArray("Genres");
			}
			
			
			if(genres != null){
				for(int i =0;i<=genres.length()-1;i++){
					
					Genre g = new Genre();
					
					if(!genres.getJSONObject(i).isNull("Title")){
						g.Title = genres.getJSONObject(i).getString("Title");
					}
					
					if(!genres.getJSONObject(i).isNull("ID")){
						g.Id = genres.getJSONObject(i).getInt("ID");
					}
					
					genreList.add(g);
					
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return genreList;
	}

	/**
	 * Unlike the genre query, any failure here returns null rather than an empty result, so
	 * callers must check for null.
	 */
	public static Territories queryTerritoriesGET(){

		try {
			
			String url = "https://api.bookshop.example/ShopService/QueryTerritories";
			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			get.setHeader("Content-type", "text/json");

			HttpResponse response = connection.execute(get);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray territoriesArray  = null;
			Territories territories = new Territories();

			if(!jsonproductobject.isNull("Territories")){
				territoriesArray = jsonproductobject.getJSONArray("Territories");
			}


			// The test is on the Territories object built just above, which is never null, so the
			// loop always runs. If "Territories" is absent, territoriesArray.length() throws
			// NullPointerException, and the generic catch turns that into a null return.
			if(territories != null){
				for(int i =0;i<=territoriesArray.length()-1;i++){

					Territorie g = new Territorie();

					if(!territoriesArray.getJSONObject(i).isNull("Currency")){
						g.Currency = territoriesArray.getJSONObject(i).getString("Currency");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ID")){
						g.ID = territoriesArray.getJSONObject(i).getInt("ID");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ShortName")){
						g.ShortName = territoriesArray.getJSONObject(i).getString("ShortName");
					}

					
					// Each element becomes a Territorie, even when Currency, ID and ShortName are
					// all missing, and it is appended to the territorie list of the result.
					territories.territorie.add(g);

				}
				
				return territories;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
/**
 * Uses the same parsing and null-on-failure rules as queryTerritoriesGET, applied to a string the
 * caller supplies.
 */
public static Territories queryTerritoriesParse(String JSONString){
		
		try {
			
			String result = JSONString;
			JSONObject jsonproductobject = new JSONObject(result);
			JSONArray territoriesArray  = null;
			Territories territories = new Territories();

			if(!jsonproductobject.isNull("Territories")){
				territoriesArray = jsonproductobject.getJSONArray("Territories");
			}


			if(territories != null){
				for(int i =0;i<=territoriesArray.length()-1;i++){

					Territorie g = new Territorie();

					if(!territoriesArray.getJSONObject(i).isNull("Currency")){
						g.Currency = territoriesArray.getJSONObject(i).getString("Currency");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ID")){
						g.ID = territoriesArray.getJSONObject(i).getInt("ID");
					}

					if(!territoriesArray.getJSONObject(i).isNull("ShortName")){
						g.ShortName = territoriesArray.getJSONObject(i).getString("ShortName");
					}

					
					territories.territorie.add(g);

				}
				
				return territories;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends only fields that differ from their defaults: booleans when true, ints when non-zero,
	 * strings when non-empty. So this call never sends false, 0 or "" for those fields. A null
	 * string field throws NullPointerException at equals, which none of the catches handle, so it
	 * reaches the caller. The method returns true only when the reply carries ErrorCode 0.
	 */
	public static boolean updateUserProfilePost(String token, ShopUser su, Context context){

		boolean ret = false;

		SessionSingleton application = SessionSingleton.getApplication(context);

		try{

			String url = "https://api.bookshop.example/ShopService/UpdateUserProfile";

			new URI(url);
			
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			
			JSONObject jsonUser= new JSONObject();


			if(su.AllowAppBuy)
				jsonUser.put("AllowAppBuy", su.AllowAppBuy);
			if(su.AppBuyMethodId !=0)
				jsonUser.put("AppBuyMethodId", su.AppBuyMethodId);
			// AppBuyPayLoad is sent every time; an empty value is replaced by the literal
			// "testload".
			if(!su.AppBuyPayLoad.equals(""))
				jsonUser.put("AppBuyPayLoad", su.AppBuyPayLoad);
			else
				jsonUser.put("AppBuyPayLoad", "testload");

			if(!su.Birthday.equals(""))
				jsonUser.put("Birthday", su.Birthday);
			if(!su.City.equals(""))
				jsonUser.put("City", su.City);
			if(!su.Country.equals(""))
				jsonUser.put("Country", su.Country);
			if(!su.Firstname.equals(""))
				jsonUser.put("Firstname", su.Firstname);
			if(!su.Gender.equals(""))
				jsonUser.put("Gender", su.Gender);
			if(su.ID !=0)
				jsonUser.put("ID", su.ID);
			if(!su.Lastname.equals(""))
				jsonUser.put("Lastname", su.Lastname);
			if(su.ModifiedOn !=0)
				jsonUser.put("ModifiedOn", su.ModifiedOn);

			if(su.Newsletter)
				jsonUser.put("Newsletter", su.Newsletter);
			if(!su.Nickname.equals(""))
				jsonUser.put("Nickname", su.Nickname);
			if(!su.Street.equals(""))
				jsonUser.put("Street", su.Street);
			if(!su.Title.equals(""))
				jsonUser.put("Title", su.Title);
			if(su.UserId != 0)
				jsonUser.put("UserId", su.UserId);
			if(!su.Zipcode.equals(""))
				jsonUser.put("Zipcode", su.Zipcode);

			// The entity is built once and reused by the retry request, so both attempts send the
			// same JSON.
			StringEntity entity = new StringEntity(jsonUser.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			// Produces a header of the form WRAP access_token="<token>". The retry builds the same
			// form from the session token.
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);
			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				// The first reply's body is consumed and its client's connection manager shut down
				// before the retry opens a new DefaultHttpClient.
				if(response.getEntity() != null)
					response.getEntity().consumeContent();
				connection.getConnectionManager().shutdown();
				// A failure while logging in again is ignored. The retry still runs and sends
				// whatever token SessionSingleton holds at that point, which is the new one only
				// if setToken was reached.
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}


			// Reads the original reply or the retried one; the retry's status code is not checked.
			// A body that is not a JSON object throws JSONException, and the method returns false.
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonproductobject = new JSONObject(result);

			// Success needs ErrorCode to be present and equal to 0. A missing ErrorCode or any
			// other value leaves ret false.
			if(!jsonproductobject.isNull("ErrorCode")){
				if(jsonproductobject.getInt("ErrorCode")==0)
					ret = true;
			}

		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Sends the product id together with the signed purchase data and its signature.
	 * TransactionType comes from the app's string resource TransactionType. The result follows the
	 * reply's ErrorCode, as in updateUserProfilePost.
	 */
	public static boolean buyProductsPost(int id, String token, String signedData,String signature, Context context){
		boolean ret = false;

		SessionSingleton application = SessionSingleton.getApplication(context);


		try{

			String url = "https://api.bookshop.example/ShopService/Buy";

			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			JSONObject jsonbuy = new JSONObject();
			jsonbuy.put("ProductID", id);
			jsonbuy.put("Signature", signature);
			jsonbuy.put("SignedData", signedData);
			jsonbuy.put("TransactionType", context.getString(R.string.TransactionType));

			StringEntity entity = new StringEntity(jsonbuy.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);
			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}


			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			// True only when ErrorCode is present and 0. Both other branches set false explicitly,
			// which matches its initial value.
			if(!jsonproductobject.isNull("ErrorCode")){
				if(jsonproductobject.getInt("ErrorCode")== 0)
					ret = true;
				else
					ret = false;
			}else{
				ret = false;
			}
		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Sends only the product id, with the fixed TransactionType "AndroidMarketplace". The result
	 * does not depend on the reply: it is true whenever the request, and any retry, finishes
	 * without an exception, whatever the status code or body.
	 */
	public static boolean buyFreeProductsPost(int id, String token, Context context){
		boolean ret = false;
		SessionSingleton application = SessionSingleton.getApplication(context);

		try{

			String url = "https://api.bookshop.example/ShopService/Buy";

			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			JSONObject jsonbuy = new JSONObject();
			jsonbuy.put("ProductID", id);
			jsonbuy.put("TransactionType", "AndroidMarketplace");


			StringEntity entity = new StringEntity(jsonbuy.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);

			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}

			// The body is read only to consume it; its content is discarded.
			EntityUtils.toString(response.getEntity());
			
			ret = true;
		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Sends the Amazon purchase token and user id with the fixed TransactionType
	 * "AmazonMarketplace". It shares the 401 re-login and retry path, and judges success by
	 * ErrorCode 0 as buyProductsPost does.
	 */
	public static boolean buyAmazonPost(int id, String token, Context context,String AMZNPurchaseToken, String AMZNUserId){
		boolean ret = false;
		SessionSingleton application = SessionSingleton.getApplication(context);

		try{

			String url = "https://api.bookshop.example/ShopService/Buy";

			new URI(url);
			HttpClient connection = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			JSONObject jsonbuy = new JSONObject();
			jsonbuy.put("ProductID", id);
			jsonbuy.put("AMZNPurchaseToken", AMZNPurchaseToken);
			jsonbuy.put("AMZNUserId", AMZNUserId);
			jsonbuy.put("TransactionType", "AmazonMarketplace");

			StringEntity entity = new StringEntity(jsonbuy.toString()); 

			post.setEntity(entity);

			post.setHeader("Content-type", "text/json");
			post.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = connection.execute(post);

			// token rejected: log in again with the stored credentials and retry once
			if(response.getStatusLine().getStatusCode()==401){
				try{

					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");

					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;

					String ntoken = getACSTokenPost(loginUser,context);
					application.setToken(ntoken);
				}catch(Exception e1){

				}
				HttpClient connection1 = new DefaultHttpClient();
				HttpPost post1 = new HttpPost(url);

				post1.setEntity(entity);

				post1.setHeader("Content-type", "text/json");
				post1.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", application.getToken()));

				response = connection1.execute(post1);
			}

			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			if(!jsonproductobject.isNull("ErrorCode")){
				if(jsonproductobject.getInt("ErrorCode")== 0)
					ret = true;
				else
					ret = false;
			}else{
				ret = false;
			}
		}catch(URISyntaxException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * This static counter is shared by putImageToSD and putStoreImageToSD and by all their
	 * callers, so concurrent downloads draw from one budget. It is reset to 15 after a successful
	 * download and when a download gives up.
	 */
	private static int ATTEMPTS =15;
	/**
	 * Image, Thumb and Sound go through DownloadContent, and every other type through
	 * DownloadExportFile. Each failure sleeps 2 seconds and then calls this method again. Starting
	 * from 15, the counter drops to 0 after 15 failures, and the 16th failed call gives up. That
	 * is 16 tries with about 30 seconds of sleep in total.
	 */
	public static boolean putImageToSD(Context context, IndexURL url, int BookId, ImageDownloadTask.Download typ) throws IOException{

	    boolean success = true;

	    // The non-short-circuit | evaluates all three comparisons, but for these booleans the
	    // outcome equals that of ||.
	    if(typ == ImageDownloadTask.Download.Image | typ == ImageDownloadTask.Download.Thumb | typ == ImageDownloadTask.Download.Sound){
	        try {
	        	DownloadContent(context,url,BookId,typ);
	        	// The call that succeeds restores the full budget, so the next download starts
	        	// again at 15 retries.
	        	ATTEMPTS = 15;
	        } catch (IOException e) {
	            if( ATTEMPTS <= 0 ) { //if all 15 attempts are used, give up and throw error
	                ATTEMPTS = 15;
	                throw e; //give up. too many attempts
	            }
	            ATTEMPTS--;
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e1) {
	                e1.printStackTrace();
	            }
	            // The recursive result is not used here. In this branch the method either returns
	            // true or throws the final IOException up through every recursive frame.
	            putImageToSD(context,url,BookId, typ);
	        }
	    }else{
	        try {
	        	DownloadExportFile(context,url,BookId);
	        	ATTEMPTS = 15;
	        } catch (IOException e) {
	            if( ATTEMPTS <= 0 ) { //if all 15 attempts are used, give up and throw error
	                ATTEMPTS = 15;
	                throw e; //give up. too many attempts
	            }
	            ATTEMPTS--;
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e1) {
	                e1.printStackTrace();
	            }
	            // In the export branch the recursive result is passed back, so a give-up deeper in
	            // the chain reaches the caller.
	            success = putImageToSD(context,url,BookId, typ);
	        } catch (Exception e) {
	            if( ATTEMPTS > 0 ) {
	                ATTEMPTS--;
	                try {
	                    Thread.sleep(2000);
	                } catch (InterruptedException e1) {
	                    e1.printStackTrace();
	                }
	                success = putImageToSD(context,url,BookId, typ);
	            }else{
	                success = false;
	                ATTEMPTS = 15;
	            }               
	        }

	    }
	    return success;
	}
	
	/**
	 * Only IMAGE, THUMB and COVER trigger a download. Any other type does nothing and returns
	 * true. Downloads retry like putImageToSD, sharing the same ATTEMPTS counter, and end by
	 * returning true or throwing the last IOException once the counter is exhausted.
	 */
	public static boolean putStoreImageToSD(Context context, IndexURL url, int BookId, StoreImageDownloadTask.storeDownload typ) throws IOException{

	    boolean success = true;

	    if(typ == StoreImageDownloadTask.storeDownload.IMAGE | typ == StoreImageDownloadTask.storeDownload.THUMB | typ == StoreImageDownloadTask.storeDownload.COVER){
	        try {
	        	DownloadStoreImages(context,url,BookId,typ);
	        	ATTEMPTS = 15;
	        } catch (IOException e) {
	            if( ATTEMPTS <= 0 ) { //if all 15 attempts are used, give up and throw error
	                ATTEMPTS = 15;
	                throw e; //give up. too many attempts
	            }
	            ATTEMPTS--;
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e1) {
	                e1.printStackTrace();
	            }
	            putStoreImageToSD(context,url,BookId, typ);
	        }
	    }
	        
	    return success;
	}

}
