package de.syvelin.lib;

import java.io.Serializable;

/**
 * One item of the older in-app shop, keyed by its id (the id is also the intent action that opens
 * the item). Stored in ShopSingleton.Itemlist and with the user, so it is serialized with them.
 */
public class ShopItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Id = "";
	private boolean Downloaded = false;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public boolean isDownloaded() {
		return Downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		Downloaded = downloaded;
	}
}
