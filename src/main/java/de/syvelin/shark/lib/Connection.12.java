/*
 * Calls a shop web service over HTTPS and turns its JSON replies into the app's user, transaction
 * and catalog objects. The profile and transaction calls send the given token in a WRAP
 * Authorization header. On a 401 they read the stored email and password from the default shared
 * preferences, get a new token through getACSTokenPost, store it on the session object and send
 * the request once more with it. A reply whose ErrorCode is missing or 0 is copied field by field,
 * taking only keys that are present and not null; any other code is put on the result with its
 * message. URI, I/O and JSON failures are printed and give null, so callers can tell a transport
 * or parse failure (null) from a server-reported error (a non-null result with an error code).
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

/**
 * Handles the parsing of the input strings into our data structure
 * 
 */
public class Connection {

	/**
	 * Fills the given user with the profile stored on the server. On a 401
	 * response the token is renewed with the stored credentials and the
	 * request is sent once more.
	 * 
	 * @param token
	 *            - the current WebApi - Token.
	 * @param su
	 *            - the user to fill.
	 * @param context
	 * @return the filled user, or null on failure
	 */
	public static ShopUser queryUserProfile(String token, ShopUser su,
			Context context) {
		// The session object holds the token: it receives the renewed one on a 401 and supplies it
		// for the retried request.
		SessionSingleton application = SessionSingleton
				.getApplication(context);
		String url = "https://api.shop-backend.example/ShopService/QueryUserProfile";

		// Each checked failure below ends in the trailing return null, not in a partly filled
		// user.
		try {
			// validates the URL
			new URI(url);

			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpGet httpget = new HttpGet(url);

			// For the token "abc" the Authorization value built below is WRAP access_token="abc".
			httpget.setHeader("Content-type", "text/json");
			String tokeninput = String.format("WRAP access_token=\"%s\"", token);
			httpget.setHeader("Authorization", tokeninput);
			// The first attempt uses the token passed in, not the one held by the session object.
			HttpResponse response = httpclient.execute(httpget);
			// Get response
			if (response.getStatusLine().getStatusCode() == 401) {
				// Any exception while renewing is ignored, so the retry then sends whatever token
				// the session object already holds.
				try {
					SharedPreferences app_preferences = PreferenceManager
							.getDefaultSharedPreferences(context);

					// Missing preferences give empty strings, so the token request is still made
					// with an empty email or password.
					String pw = app_preferences.getString("password", "");
					String em = app_preferences.getString("email", "");
					ShopUser id = new ShopUser();
					id.EMail = em;
					id.Password = pw;
					application.setToken(Connection
							.getACSTokenPost(id, context));// nachladen
				}
				catch (Exception e) {

				}

				// A new client and request are built for the retry, which goes out only once; a
				// second 401 is not retried and its body is parsed like any other reply.
				httpclient = new DefaultHttpClient();
				// Prepare a request object
				httpget = new HttpGet(url);

				httpget.setHeader("Content-type", "text/json");
				tokeninput = String.format("WRAP access_token=\"%s\"",
						application.getToken());
				httpget.setHeader("Authorization", tokeninput);

				response = httpclient.execute(httpget);
			}

			// The body must be a JSON object, otherwise a JSONException is thrown and the method
			// returns null.
			String result = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(result);

			// isNull is true both for a missing key and for JSON null, so either case counts as
			// success, as does the value 0.
			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0)
			{

				// A success reply without Userprofile returns su unchanged.
				if (!jsonproductobject.isNull("Userprofile")) {
					JSONObject userjson;
					userjson = jsonproductobject.getJSONObject("Userprofile");
					// Each field is set only when the key holds a value, so a field the reply
					// leaves out keeps whatever su already held.
					if (!userjson.isNull("AgeVerifyStatus"))
						su.AgeVerifyStatus = userjson.getInt("AgeVerifyStatus");

					if (!userjson.isNull("AllowAppBuy"))
						su.AllowAppBuy = userjson.getBoolean("AllowAppBuy");

					if (!userjson.isNull("AppBuyMethodId"))
						su.AppBuyMethodId = userjson.getInt("AppBuyMethodId");

					if (!userjson.isNull("AppBuyPayLoad"))
						su.AppBuyPayLoad = userjson.getString("AppBuyPayLoad");

					if (!userjson.isNull("Birthday"))
						su.Birthday = userjson.getString("Birthday");

					if (!userjson.isNull("City"))
						su.City = userjson.getString("City");

					if (!userjson.isNull("Country"))
						su.Country = userjson.getString("Country");

					if (!userjson.isNull("Firstname"))
						su.Firstname = userjson.getString("Firstname");

					if (!userjson.isNull("Gender"))
						su.Gender = userjson.getString("Gender");

					if (!userjson.isNull("ID"))
						su.ID = userjson.getInt("ID");

					if (!userjson.isNull("Lastname"))
						su.Lastname = userjson.getString("Lastname");

					if (!userjson.isNull("ModifiedOn"))
						su.ModifiedOn = userjson.getInt("ModifiedOn");

					if (!userjson.isNull("Newsletter"))
						su.Newsletter = userjson.getBoolean("Newsletter");

					if (!userjson.isNull("Nickname"))
						su.Nickname = userjson.getString("Nickname");

					if (!userjson.isNull("Street"))
						su.Street = userjson.getString("Street");

					if (!userjson.isNull("Title"))
						su.Title = userjson.getString("Title");

					if (!userjson.isNull("UserId"))
						su.UserId = userjson.getInt("UserId");

					if (!userjson.isNull("Zipcode"))
						su.Zipcode = userjson.getString("Zipcode");
				}
			}
			else{
				// Handle error codes

				su.errorCode = jsonproductobject.getInt("ErrorCode");

				// Message is optional; without it su.message keeps its earlier value.
				if (!jsonproductobject.isNull("Message"))
					su.message = jsonproductobject.getString("Message");
			}
			// The same su instance is returned both on success and when a server error code was
			// stored on it.
			return su;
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

	/**
	 * collects the purchase information for the specified user.
	 * 
	 * @param token
	 *            - the current WebApi - Token.
	 * @param context
	 * @return the transaction log, or null on failure
	 */
	public static TransactionLog queryTransactionLogPost(String token, Context context) {
		// Same 401-renew-and-retry flow as queryUserProfile, but with a POST carrying a JSON date
		// range.
		String url = "https://api.shop-backend.example/ShopService/QueryTransactionLog";
		// Starts as null so any failure before the log is built, and any caught failure after,
		// returns null.
		TransactionLog transactionlog = null;
		SessionSingleton application = SessionSingleton
				.getApplication(context);
		
		try {
			// validates the URL
			new URI(url);

			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpPost httppost = new HttpPost(url);

			JSONObject jsonUser = new JSONObject();

			// FromDate 1 together with ToDate as now asks for the whole history up to the current
			// moment.
			jsonUser.put("FromDate", 1);
			// Converts milliseconds to whole seconds; for example 1500999 ms becomes 1500 after
			// integer division.
			jsonUser.put("ToDate", System.currentTimeMillis() / 1000);

			// The same entity is attached again to the retried request; a StringEntity can be sent
			// more than once.
			StringEntity str = new StringEntity(jsonUser.toString());

			httppost.setEntity(str);
			httppost.setHeader("Content-type", "text/json");
			String tokeninput = String.format("WRAP access_token=\"%s\"", token);
			httppost.setHeader("Authorization", tokeninput);

			HttpResponse response = httpclient.execute(httppost);

			// Only status 401 triggers renewal; other statuses go straight to parsing the body.
			if (response.getStatusLine().getStatusCode() == 401) {
				// An exception here is swallowed, leaving the previous session token in place for
				// the retry.
				try {
					SharedPreferences app_preferences = PreferenceManager
							.getDefaultSharedPreferences(context);

					String pw = app_preferences.getString("password", "");
					String em = app_preferences.getString("email", "");
					ShopUser id = new ShopUser();
					id.EMail = em;
					id.Password = pw;
					application.setToken(Connection
							.getACSTokenPost(id, context));// nachladen
				}
				catch (Exception e) {

				}

				// The retry is made once with a new client; its response is parsed whatever its
				// status.
				httpclient = new DefaultHttpClient();

				// Prepare a request object
				httppost = new HttpPost(url);

				httppost.setEntity(str);
				httppost.setHeader("Content-type", "text/json");
				tokeninput = String.format("WRAP access_token=\"%s\"",
						application.getToken());
				httppost.setHeader("Authorization", tokeninput);

				response = httpclient.execute(httppost);
			}

			String jsonString = EntityUtils.toString(response.getEntity());

			// A non-JSON body throws JSONException, which is caught below and yields null.
			JSONObject jsontransactionobject = new JSONObject(jsonString);

			JSONArray jsonarray;
			// handle ErrorCode in JSON

			jsonarray = new JSONArray();
			transactionlog = new TransactionLog();

			// A missing or JSON-null ErrorCode is treated like 0, the success case.
			if (jsontransactionobject.isNull("ErrorCode")
					|| jsontransactionobject.getInt("ErrorCode") == 0) {
				if (!jsontransactionobject.isNull("CustomerTransactions"))
					jsonarray = jsontransactionobject
							.getJSONArray("CustomerTransactions");

				if (jsonarray != null)
					for (int i = 0; i < jsonarray.length(); i++) {
						CustomerTransactions ct = new CustomerTransactions();
						// The variable now points at one transaction element; the outer reply
						// object is no longer needed once the array has been taken.
						jsontransactionobject = jsonarray.getJSONObject(i);
						// BillingAddr is looked up again for every field, and each field is copied
						// only when present and not null.
						if (!jsontransactionobject.isNull("BillingAddr")) {
							BillingAddr billingAddr = new BillingAddr();

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Additional"))
								billingAddr.Additional = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Additional");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Address1"))
								billingAddr.Address1 = jsontransactionobject
										.getJSONObject("BillingAddr").getString(
												"Address1");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Address2"))
								billingAddr.Address2 = jsontransactionobject
										.getJSONObject("BillingAddr").getString(
												"Address2");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("City"))
								billingAddr.City = jsontransactionobject
										.getJSONObject("BillingAddr").getString(
												"City");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Country"))
								billingAddr.Country = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Country");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Firstname"))
								billingAddr.Firstname = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Firstname");

							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("ID"))
								billingAddr.ID = jsontransactionobject
										.getJSONObject("BillingAddr").getInt(
												"ID");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Lastname"))
								billingAddr.Lastname = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Lastname");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Province"))
								billingAddr.Province = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Province");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Telefon"))
								billingAddr.Telefon = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Telefon");
							if (!jsontransactionobject.getJSONObject(
									"BillingAddr").isNull("Zipcode"))
								billingAddr.Zipcode = jsontransactionobject
										.getJSONObject("BillingAddr")
										.getString("Zipcode");

							// The address is attached only when the transaction has a non-null
							// BillingAddr.
							ct.BillingAddr = billingAddr;
						}
						// add the billing address

						if (!jsontransactionobject.isNull("Country"))
							ct.Country = jsontransactionobject
									.getString("Country");

						if (!jsontransactionobject.isNull("Currency"))
							ct.Currency = jsontransactionobject
									.getString("Currency");

						// Date is read as a long, so values beyond the int range are kept intact.
						if (!jsontransactionobject.isNull("Date"))
							ct.Date = jsontransactionobject.getLong("Date");

						// Same rules as the billing address: fields are copied only when present,
						// and the object is attached only when DeliveryAddr is not null.
						if (!jsontransactionobject.isNull("DeliveryAddr")) {
							DeliveryAddr deliveryAddr = new DeliveryAddr();

							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Additional"))
								deliveryAddr.Additional = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Additional");

							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Address1"))
								deliveryAddr.Address1 = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Address1");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Address2"))
								deliveryAddr.Address2 = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Address2");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("City"))
								deliveryAddr.City = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("City");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Country"))
								deliveryAddr.Country = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Country");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Firstname"))
								deliveryAddr.Firstname = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Firstname");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("ID"))
								deliveryAddr.ID = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getInt("ID");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Lastname"))
								deliveryAddr.Lastname = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Lastname");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Province"))
								deliveryAddr.Province = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Province");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Telefon"))
								deliveryAddr.Telefon = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Telefon");
							if (!jsontransactionobject.getJSONObject(
									"DeliveryAddr").isNull("Zipcode"))
								deliveryAddr.Zipcode = jsontransactionobject
										.getJSONObject("DeliveryAddr")
										.getString("Zipcode");

							ct.DeliveryAddr = deliveryAddr;
						}
						// add the delivery address

						if (!jsontransactionobject.isNull("EURPrice"))
							ct.EURPrice = jsontransactionobject
									.getDouble("EURPrice");

						if (!jsontransactionobject.isNull("ID"))
							ct.ID = jsontransactionobject.getInt("ID");

						if (!jsontransactionobject.isNull("NumberOf"))
							ct.NumberOf = jsontransactionobject
									.getInt("NumberOf");

						if (!jsontransactionobject.isNull("Platform"))
							ct.Platform = jsontransactionobject
									.getString("Platform");

						if (!jsontransactionobject.isNull("Price"))
							ct.Price = jsontransactionobject.getDouble("Price");
						if (!jsontransactionobject.isNull("ProdExtID"))
							ct.ProdExtID = jsontransactionobject
									.getInt("ProdExtID");

						if (!jsontransactionobject.isNull("ProductID"))
							ct.ProductID = jsontransactionobject
									.getInt("ProductID");

						if (!jsontransactionobject.isNull("PublisherID"))
							ct.PublisherID = jsontransactionobject
									.getInt("PublisherID");

						if (!jsontransactionobject.isNull("Receipt"))
							ct.Receipt = jsontransactionobject
									.getString("Receipt");

						if (!jsontransactionobject.isNull("SetNumber"))
							ct.SetNumber = jsontransactionobject
									.getInt("SetNumber");

						if (!jsontransactionobject.isNull("Tax"))
							ct.Tax = jsontransactionobject.getInt("Tax");

						if (!jsontransactionobject.isNull("Type"))
							ct.Type = jsontransactionobject.getString("Type");

						if (!jsontransactionobject.isNull("UserID"))
							ct.UserID = jsontransactionobject.getInt("UserID");

						// Transactions are added in array order, so the log keeps the order the
						// server sent.
						transactionlog.customerTransactions.add(ct);
					}
			} else {
				// On a nonzero code a non-null log is returned with the code set and no
				// transactions added here.
				transactionlog.ErrorCode = jsontransactionobject
						.getInt("ErrorCode");

				if (!jsontransactionobject.isNull("Message"))
					transactionlog.Message = jsontransactionobject
							.getString("Message");
			}
		}

		catch (URISyntaxException e) {
			e.printStackTrace();
			// Resetting to null keeps a log that was built before the failure from being returned.
			transactionlog = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			transactionlog = null;
		} catch (IOException e) {
			e.printStackTrace();
			transactionlog = null;
		} catch (JSONException e) {
			e.printStackTrace();
			transactionlog = null;
		}

		// Null means a URI, I/O or JSON failure; otherwise the log carries either the transactions
		// or the server's error.
		return transactionlog;
	}

	/**
	 * Fetches the product version list with a plain GET and no Authorization header, so no 401
	 * renewal is done here.
	 */
	public static CatalogItem queryProductVersionsGET(Context context) {
		String jsonString = "";
		CatalogItem catalog = null;

		// The publisher id comes from the app's string resources.
		String PublisherID = context.getString(R.string.PublisherID);
		String url = "https://api.shop-backend.example/ShopService/QueryProductsVersions";
		// "0" means no publisher filter; for id "42" the path becomes QueryProductsVersions/42.
		if (!PublisherID.equals("0"))
			url = url.concat("/" + PublisherID);
		try {
			// validates the URL
			new URI(url);

			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpGet httpget = new HttpGet(url);

			httpget.setHeader("Content-type", "text/json");
			HttpResponse response = httpclient.execute(httpget);

			jsonString = EntityUtils.toString(response.getEntity());

			JSONObject jsonproductobject = new JSONObject(jsonString);

			// The catalog exists only once a valid JSON reply has been read, and every failure
			// below still returns null.
			catalog = new CatalogItem();

			// A missing, null or 0 ErrorCode is handled as success.
			if (jsonproductobject.isNull("ErrorCode")
					|| jsonproductobject.getInt("ErrorCode") == 0)
			{
				// Without Products, or without List inside it, an empty catalog is returned with
				// no error code set.
				if (!jsonproductobject.isNull("Products")) {
					JSONObject productjson;
					productjson = jsonproductobject.getJSONObject("Products");
					if (!productjson.isNull("LastUpdate"))
						catalog.LastUpdate = productjson.getInt("LastUpdate");
					if (!productjson.isNull("List")) {
						// The List array and the item at index i are fetched again for each field;
						// each field is copied only when its key holds a value.
						for (int i = 0; i < productjson.getJSONArray("List")
								.length(); i++) {
							ComicItem comicItem = new ComicItem();

							if (!productjson.getJSONArray("List")
									.getJSONObject(i)
									.isNull("HasSpecialMarket"))
								comicItem.HasSpecialMarket = productjson
										.getJSONArray("List")
										.getJSONObject(i)
										.getBoolean("HasSpecialMarket");
							if (!productjson.getJSONArray("List")
									.getJSONObject(i).isNull("ID"))
								comicItem.ID = productjson
										.getJSONArray("List")
										.getJSONObject(i).getInt("ID");
							// LastUpdate of an item is read as a long, while the catalog-level
							// LastUpdate above is read as an int.
							if (!productjson.getJSONArray("List")
									.getJSONObject(i).isNull("LastUpdate"))
								comicItem.LastUpdate = productjson
										.getJSONArray("List")
										.getJSONObject(i).getLong("LastUpdate");
							if (!productjson.getJSONArray("List")
									.getJSONObject(i)
									.isNull("NrSoldDuringPeriod"))
								comicItem.NrSoldDuringPeriod = productjson
										.getJSONArray("List")
										.getJSONObject(i)
										.getInt("NrSoldDuringPeriod");
							if (!productjson.getJSONArray("List")
									.getJSONObject(i).isNull("Version"))
								comicItem.Version = productjson
										.getJSONArray("List")
										.getJSONObject(i).getInt("Version");
							// An item is added even when none of its fields were present, leaving
							// that item's fields at their defaults.
							catalog.getProductList().add(comicItem);

						}
					}
				}
			} else {
				// Handle error codes

				catalog.setErrorCode(jsonproductobject.getInt("ErrorCode"));

				// Message is optional; only the error code is always set in this branch.
				if (!jsonproductobject.isNull("Message"))
					catalog.setMessage(jsonproductobject.getString("Message"));
			}
			return catalog;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after one of the caught exceptions.
		return null;
	}

}
