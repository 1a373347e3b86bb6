/*
 * Static helpers that send requests to a shop web service and a statistics tracker. Each one
 * builds an Apache HttpClient request, usually with a JSON body, runs it synchronously on the
 * calling thread, and turns the response into a string, boolean, list or ShopUser. The methods
 * that carry an access token share one recovery path. On a 401 status they read the stored email
 * and password from the default shared preferences, get a new token through getACSTokenPost, store
 * it with the session's setToken, and send the request once more. Caught exceptions become a fixed
 * fallback value instead of being thrown. sendTracker sends the events queued in Singleton and
 * keeps only the ones that fail.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import de.syvelin.lib.ShopUser;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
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
	 * @param user the user to deregister
	 * @param token access token, sent only if not empty
     * @return the service response, or "error" on failure
     */
	public static String deRegisterPost(ShopUser user, String token) {
		String url = "https://api.comicshop.example/ShopService/Deregister";
		try {
			// The URI is built only to check the URL's syntax and is then discarded; a
			// URISyntaxException skips straight to the fallback return.
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost(url);

			JSONObject loginUser = new JSONObject();
			loginUser.put("Email", user.EMail);
			loginUser.put("Language", "DE");
			loginUser.put("Password", user.Password);
			// The service receives Registration as the string "true" rather than a JSON boolean,
			// and Language is always "DE".
			loginUser.put("Registration", "true");

			HttpEntity entity = new StringEntity(loginUser.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			// length() is called on token, so it must not be null; an empty token leaves out the
			// Authorization header entirely.
			if(token.length() != 0)
				login.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);

			// The body is returned whatever the HTTP status was, so error responses from the
			// service also reach the caller as text.
			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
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

		// Reached only after one of the caught exceptions; callers can compare against this
		// literal to spot a failed request.
		return "error";
	}

	/**
	 * Returns a two-element list of page then panel. Values saved on the device are the fallback
	 * whenever the server gives nothing usable.
	 */
	public static ArrayList<Integer> loadReadingStatePost(int bookId, String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);
		String url = "https://api.comicshop.example/ShopService/LoadReadingState/" + bookId;
        ArrayList<Integer> array = new ArrayList<Integer>();
        ArrayList<Integer> lastRead = new ArrayList<Integer>();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Keys are built per book, so bookId 42 reads "lastPage42" and "lastPanel42"; the values
		// are stored as strings, default "0", and must parse as decimal integers.
		String lpage = "lastPage" + bookId;
		String lpanel = "lastPanel" + bookId;
		int pagelocal = Integer.parseInt(pref.getString(lpage, "0"));
		int panellocal = Integer.parseInt(pref.getString(lpanel, "0"));
		
		lastRead.add(pagelocal);
		lastRead.add(panellocal);

		try {
			HttpClient con = new DefaultHttpClient();
			HttpGet login = new HttpGet(url);
    		login.setHeader("Content-type", "application/json");

            login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));
			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				// Releases the first client's connections before a new client is built for the
				// retry.
				con.getConnectionManager().shutdown();
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){	
					e.printStackTrace();
					// If getting a new token throws, no retry is sent and the locally stored
					// position is returned.
					return lastRead;
				}
				
				con = new DefaultHttpClient();
				login = new HttpGet(url);

	    		login.setHeader("Content-type", "text/json");
	    		
                login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));
					
				response = con.execute(login);
			}

			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);
			JSONObject jsonobject = null;
			
			// A missing ErrorCode counts as success, the same as an ErrorCode of 0.
			if (jsonproductobject.isNull("ErrorCode") || jsonproductobject.getInt("ErrorCode") == 0) {
					
				if (!jsonproductobject.isNull("ReadingState")) {
					jsonobject = jsonproductobject.getJSONObject("ReadingState");
				}
				
				// Without a ReadingState, array stays empty and the check at the end swaps in the
				// local values. For example, a ReadingState with LastReadPage 5 and a null
				// LastReadPanel, with a local panel of 3, gives [5, 3].
				if(jsonobject != null){
					if (!jsonobject.isNull("LastReadPage")){
						array.add(jsonobject.getInt("LastReadPage")); 						
					}else{
						array.add(pagelocal);
					}
					
					if (!jsonobject.isNull("LastReadPanel")){
						array.add(jsonobject.getInt("LastReadPanel"));
					}else{
						array.add(panellocal);
					}
				}
			}
			
		}catch (MalformedURLException e){
            // On every failure path the result ends up as lastRead: this branch and the JSON
            // branch set it directly, and an IOException leaves array empty.
            array = lastRead;
        } catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			array = lastRead;
		}

		// Covers a nonzero ErrorCode, a missing ReadingState and an IOException. In each of these
		// no element was added.
		if (array.isEmpty())
			array = lastRead;
		return array;
	}

	public static String saveReadingStatePost(int bookId, int page, int panel, String token, Context context) {
		// Sends page and panel for one product. Returns the service's response text, or "End" if
		// an exception was caught.
		SessionSingleton session = SessionSingleton.getApplication(context);
		
		try {
			String url = "https://api.comicshop.example/ShopService/SaveReadingState";
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost(url);

			JSONObject region = new JSONObject();
			region.put("LastReadPage", page);
			region.put("LastReadPanel", panel);
			region.put("ProductID", bookId);

			HttpEntity entity = new StringEntity(region.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
	
					// Uses the credentials saved in preferences, not the token passed in. An empty
					// stored email or password is still sent as is.
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
					
				}catch(Exception e){
					
				}
				
				// The retry is sent even if getting a new token failed. It then uses whatever
				// token the session already holds.
				con = new DefaultHttpClient();
				login = new HttpPost(url);
					
				// A StringEntity is repeatable, so the same request body can be attached to the
				// second request.
				login.setEntity(entity);

				login.setHeader("Content-type", "text/json");
	    		
				login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));

				response = con.execute(login);		
			}
			
			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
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

		return "End";
	}

	/**
	 * The ShopUser carries the new password in Password and the current one in OldPassword.
	 * Returns true only on a confirmed success.
	 */
	public static boolean changePasswordPost(ShopUser user, String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);
		
		try {
			new URI("https://api.comicshop.example/ShopService/ChangePassword");

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost("https://api.comicshop.example/ShopService/ChangePassword");

			JSONObject changePasswordUser = new JSONObject();
			changePasswordUser.put("EmailAddress", user.EMail);
			changePasswordUser.put("NewPassword", user.Password);
			changePasswordUser.put("OldPassword", user.OldPassword);

			HttpEntity entity = new StringEntity(changePasswordUser.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			// Unlike deRegisterPost, the header is always set here, even for an empty token.
			login.setHeader("Authorization", String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){
					
				}
				
				con = new DefaultHttpClient();
				login = new HttpPost("https://api.comicshop.example/ShopService/ChangePassword");
				login.setEntity(entity);

				login.setHeader("Content-type", "text/json");
				login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));

				response = con.execute(login);				
			}

			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			// The else belongs to the inner if. A present ErrorCode of 0 gives true and any other
			// value gives false. A missing ErrorCode falls through to the final false, so an
			// answer without a code never counts as success.
			if (!jsonproductobject.isNull("ErrorCode"))
				if (jsonproductobject.getInt("ErrorCode") == 0)
					return true;
				else 
					return false;

		} catch (URISyntaxException e) {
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

		return false;
	}

	/**
	 * Sends email and password without any Authorization header, so there is no 401 retry; returns
	 * the raw response text or "End".
	 */
	public static String changeProfilPost(ShopUser user) {
		try {
			new URI("https://api.comicshop.example/ShopService/ChangeProfile");

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost("https://api.comicshop.example/ShopService/ChangeProfile");

			JSONObject changePasswordUser = new JSONObject();
			changePasswordUser.put("Email", user.EMail);
			changePasswordUser.put("Password", user.Password);

			HttpEntity entity = new StringEntity(changePasswordUser.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			HttpResponse response = con.execute(login);
			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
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

		return "End";
	}

	public static String resetPasswordPost(ShopUser user) {
		try {
			new URI("https://api.comicshop.example/ShopService/ResetPassword");

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost("https://api.comicshop.example/ShopService/ResetPassword");

			// The body is the bare email string rather than a JSON object, which is why no
			// JSONException can occur and none is caught.
			HttpEntity entity = new StringEntity(user.EMail);
			login.setEntity(entity);
			login.setHeader("Content-type", "text/json");

			HttpResponse response = con.execute(login);
			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return "End";
	}

	/**
	 * Records a like or dislike for one product and returns the raw response text, or "End" on a
	 * caught exception.
	 */
	public static String rateProductPost(boolean like, int productID, String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);
		
		try {
			String url = "https://api.comicshop.example/ShopService/RateProduct";
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpPost login = new HttpPost(url);

			JSONObject rate = new JSONObject();
			// Concatenating with "" sends Like as the string "true" or "false" instead of a JSON
			// boolean; ProductID stays numeric.
			rate.put("Like", like + "");
			rate.put("ProductID", productID);

			HttpEntity entity = new StringEntity(rate.toString());
			login.setEntity(entity);
			login.setHeader("Accept", "text/json");
			login.setHeader("Content-type", "text/json");

			login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));

			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
	
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){
					
				}
				
				con = new DefaultHttpClient();
				login = new HttpPost(url);
						
				login.setEntity(entity);
				login.setHeader("Content-type", "text/json");
	    		
				login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));
				
				response = con.execute(login);		
			}

			return EntityUtils.toString(response.getEntity());

		} catch (URISyntaxException e) {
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

		return "End";
	}

	/**
	 * Returns a new ShopUser that only holds error details. A null return means an exception was
	 * caught, so callers must check for null before reading it.
	 */
	public static ShopUser requestAgeVerificationGET(String token, Context context) {
		SessionSingleton session = SessionSingleton.getApplication(context);

		try {
			String url = "https://api.comicshop.example/ShopService/QueryUserProfile";
			new URI(url);

			HttpClient con = new DefaultHttpClient();
			HttpGet login = new HttpGet(url);
        
        	login.setHeader("Content-type", "text/json");
        	login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", token));
			        	
			HttpResponse response = con.execute(login);
			
			// token expired: log in again with the stored credentials and retry
			if(response.getStatusLine().getStatusCode() == 401){
				
				try{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String pass1 = app_preferences.getString("password", "");
					String email = app_preferences.getString("email", "");
					
					ShopUser loginUser = new ShopUser();
					loginUser.EMail = email;
					loginUser.Password = pass1;
	
					String spsstoken = getACSTokenPost(loginUser, context);
					
					session.setToken(spsstoken);
				}catch(Exception e){
					
				}
				
				con = new DefaultHttpClient();
				login = new HttpGet(url);
						
	        	login.setHeader("Content-type", "text/json");
	    		login.setHeader("Authorization",String.format("WRAP access_token=\"%s\"", session.getToken()));
					
				response = con.execute(login);		
			}
			String result = EntityUtils.toString(response.getEntity());
	
			JSONObject jsonproductobject = new JSONObject(result);

			ShopUser user = new ShopUser();
			// When ErrorCode is 0 or missing, the ShopUser is returned with its default fields.
			// Only a nonzero code fills in errorCode and, if present, message.
			if (!jsonproductobject.isNull("ErrorCode")) {
				if (jsonproductobject.getInt("ErrorCode") == 0) {}
				else{
					user.errorCode = jsonproductobject.getInt("ErrorCode");
					
					if (!jsonproductobject.isNull("Message")) {
						user.message =jsonproductobject.getString("Message");
					}
				}
			}

			return user;

		} catch (URISyntaxException e) {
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

		return null;
	}
	
	/**
	 * Used tracker service to send user events
	 */
	public static void tracker(String app_id ,String osID ,String marketID
			,String device ,String device_os ,String appVersion
			,String languageCode, String trackerID, String event
			,String event_created ,String eventHint) {

		// Sends one event built from separate strings. The result is only printed, so callers
		// cannot tell whether it arrived.
		String url = "https://stats.example/tracker";

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);

			JSONObject trackObject = new JSONObject();
			trackObject.put("ma_appid", app_id);
			trackObject.put("ma_osid", osID);
			trackObject.put("ma_marketid", marketID);
			trackObject.put("ma_device", device);
			trackObject.put("ma_device_os", device_os);
			trackObject.put("ma_appversion", appVersion);
			trackObject.put("ma_language", languageCode);
			trackObject.put("ma_trackerid", trackerID);
			trackObject.put("ma_event", event);
			trackObject.put("ma_event_created ", event_created);
			trackObject.put("ma_eventhint", eventHint);

			// The JSON is URL-encoded and sent as the form field payload. For example, {"a":1}
			// goes out as payload=%7B%22a%22%3A1%7D, matching the form content type set below.
			HttpEntity entity = new StringEntity(
					"payload=" + URLEncoder.encode(trackObject.toString(), "UTF-8"));

			request.setEntity(entity);
			request.setHeader("Accept", "text/json");
			request.setHeader("Content-type", "application/x-www-form-urlencoded");
			HttpResponse response = httpClient.execute(request);
			String result = EntityUtils.toString(response.getEntity());
			System.out.println(result);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param tracker the event to send to the tracker service
	 * @return success
	 */
	public static boolean tracker(TrackerObject tracker) {
		// Stays false when any exception is caught. sendTracker then keeps the event queued.
		boolean ret = false;
		String url = "http://stats.example/tracker";

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);

			JSONObject trackObject = new JSONObject();
			trackObject.put("ma_appid", tracker.appID);
			trackObject.put("ma_osid", tracker.osID);
			trackObject.put("ma_marketid", tracker.marketID);
			trackObject.put("ma_device", tracker.device);
			trackObject.put("ma_device_os", tracker.device_os);
			trackObject.put("ma_appversion", tracker.appVersion);
			trackObject.put("ma_language", tracker.languageCode);
			trackObject.put("ma_trackerid", tracker.trackerID);
			trackObject.put("ma_event", tracker.event);
			trackObject.put("ma_event_created ", tracker.eventCreated);
			trackObject.put("ma_eventhint", tracker.eventHint);

			HttpEntity entity = new StringEntity(
					"payload=" + URLEncoder.encode(trackObject.toString(), "UTF-8"));

			request.setEntity(entity);
			request.setHeader("Accept", "text/json");
			request.setHeader("Content-type", "application/x-www-form-urlencoded");
			HttpResponse response = httpClient.execute(request);
			String result = EntityUtils.toString(response.getEntity());
			System.out.println(result);
			
			// Success is judged by whether the response text contains the character 0 anywhere. A
			// body of "0" or "10" both count.
			if(result.contains("0"))
				ret = true;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * send the queued user events to the service; events that fail stay queued
	 */
	public static void sendTracker(Context context){		
		// Each queued event is sent once, in order, on the calling thread. Events that fail are
		// collected into a new list, which replaces the queue. Events that succeed are dropped.
		Singleton session = Singleton.getSession();
		ArrayList<TrackerObject> mtrackerStrack = new ArrayList<TrackerObject>();
		
		for (TrackerObject tracker : session.trackerStack) {
			if(!tracker(tracker))
				mtrackerStrack.add(tracker);
		}
		
		session.trackerStack = mtrackerStrack;	
		// Saves the shortened queue, so events still waiting are kept for a later call.
		Singleton.serializeSingleton(context);
	}

}
