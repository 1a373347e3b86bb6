/*
 * Static helpers that send shop requests over HTTPS and turn the replies into ShopTextBlock,
 * ShopUser and ShopItem objects. Each public method builds a request object, passes it to postJson
 * and then reads one named field of the reply: Textblocks, User or Item. IO and JSON exceptions
 * are printed and end as null, so callers test for null instead of catching. Calls share no state,
 * and each request opens its own client.
 */
package de.syvelin.lib;

import android.content.Context;

import de.syvelin.inapppurchase.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection to the shop part of the webservice ("https://" + ServiceAdress + "ShopService/...").
 * Every call posts a JSON object and reads a JSON object back; an ErrorCode other than 0 or any
 * failure gives null.
 */
public class ShopConnection {

	/**
	 * Holds no state; every method is static, so an instance is never needed.
	 */
	public ShopConnection() {
	}

	// posts the JSON object to the path and returns the answer, or null on a set ErrorCode
	private static JSONObject postJson(Context context, String path, JSONObject jsons) throws IOException, JSONException {
		// ServiceAdress is joined to "ShopService/" with no separator, so the resource value must
		// end with its own slash.
		String url = "https://" + context.getString(R.string.ServiceAdress) + "ShopService/" + path;
		// A new client is created for each request; nothing is pooled or reused between calls.
		HttpClient connection = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		// The body is encoded as UTF-8, so non-ASCII names and passwords reach the service
		// unchanged.
		post.setEntity(new StringEntity(jsons.toString(), "UTF-8"));
		post.setHeader("Accept", "text/json");
		post.setHeader("Content-type", "text/json");
		HttpResponse response = connection.execute(post);
		// The whole reply body must parse as one JSON object; any other body throws JSONException,
		// which the public caller turns into null.
		JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		// A missing or JSON-null ErrorCode counts as success, as does 0; a reply of
		// {"ErrorCode":3} gives null.
		if (!result.isNull("ErrorCode") && result.getInt("ErrorCode") != 0) {
			return null;
		}
		return result;
	}

	/**
	 * Text blocks of one type (detail, imprint, terms) for an app id or a shop item id.
	 */
	public static ArrayList<ShopTextBlock> getTextbyAppbyTyp(Context context, String appId, String typ) {
		try {
			JSONObject jsons = new JSONObject();
			jsons.put("AppId", appId);
			jsons.put("Typ", typ);
			JSONObject result = postJson(context, "GetTextByAppByTyp", jsons);
			// A service error and a reply without Textblocks both give null, while an empty
			// Textblocks array gives an empty list.
			if (result == null || result.isNull("Textblocks")) {
				return null;
			}
			JSONArray blocks = result.getJSONArray("Textblocks");
			ArrayList<ShopTextBlock> alstb = new ArrayList<ShopTextBlock>();
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject b = blocks.getJSONObject(i);
				ShopTextBlock stb = new ShopTextBlock();
				// optString with "" lets a block that lacks a field still be built, with that
				// field left empty.
				stb.AnzeigeNr = b.optString("AnzeigeNr", "");
				stb.Content = b.optString("Content", "");
				stb.TextblockType = b.optString("TextblockType", "");
				stb.Color = b.optString("Color", "");
				stb.Font = b.optString("Font", "");
				stb.Fontsize = b.optString("Fontsize", "");
				stb.Fontstyle = b.optString("Fontstyle", "");
				stb.Margin = b.optString("Margin", "");
				alstb.add(stb);
			}
			return alstb;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends only EMail and Password; the user it returns is built from the reply, so its Password
	 * field stays unset.
	 */
	public static ShopUser loginUserJson(Context context, ShopUser user) {
		try {
			JSONObject jsons = new JSONObject();
			jsons.put("EMail", user.EMail);
			jsons.put("Password", user.Password);
			return parseUser(postJson(context, "LoginUser", jsons));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the name, login and account fields; the reply is parsed the same way as a login reply.
	 */
	public static ShopUser addnewUserJson(Context context, ShopUser user) {
		try {
			JSONObject jsons = new JSONObject();
			jsons.put("Forename", user.Forename);
			jsons.put("Name", user.Name);
			jsons.put("EMail", user.EMail);
			jsons.put("Password", user.Password);
			jsons.put("AccountNr", user.AccountNr);
			jsons.put("AccountBLZ", user.AccountBLZ);
			return parseUser(postJson(context, "AddNewUser", jsons));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Accepts null so that postJson's result can be passed straight in; an ErrorCode reply and a
	 * reply without User both end as null.
	 */
	private static ShopUser parseUser(JSONObject result) throws JSONException {
		if (result == null || result.isNull("User")) {
			return null;
		}
		JSONObject u = result.getJSONObject("User");
		ShopUser su = new ShopUser();
		// A reply user without an ID gets 0.
		su.ID = u.optInt("ID", 0);
		su.EMail = u.optString("EMail", "");
		su.Forename = u.optString("Forename", "");
		su.Name = u.optString("Name", "");
		return su;
	}

	/**
	 * Checks the item out for the user; the service answers with the item only when nothing is left
	 * to pay.
	 */
	public static ShopItem checkoutShopItemJson(Context context, ShopItem item, ShopUser user) {
		// Only the item id and the user ID are sent.
		try {
			JSONObject jsons = new JSONObject();
			jsons.put("ItemId", item.getId());
			jsons.put("UserId", user.ID);
			JSONObject result = postJson(context, "CheckoutShopItem", jsons);
			if (result == null || result.isNull("Item")) {
				return null;
			}
			JSONObject i = result.getJSONObject("Item");
			// A new ShopItem is built, so it carries only ID and Downloaded; the item passed in is
			// not changed.
			ShopItem si = new ShopItem();
			// getString throws when ID is missing, and that path also ends as null.
			si.setId(i.getString("ID"));
			si.setDownloaded(i.optBoolean("Downloaded", false));
			return si;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
