/*
 * Plain holder of a product's download URL lists by media type, its market id, product id and
 * version, an optional comic item, and an error code with a message. comicItem starts null and
 * errorCode starts at 0.
 */
package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.List;

public class ProductItem {
	// ProductSet URL's
	public List<IndexURL> imageURLs = new ArrayList<IndexURL>();
	public List<IndexURL> soundURLs = new ArrayList<IndexURL>();
	public List<IndexURL> thumbURLs = new ArrayList<IndexURL>();
	public List<IndexURL> textFileURLs = new ArrayList<IndexURL>();

	public String marketID;
	public int productID;
	public int version;

	// ComicItem
	public ComicItem comicItem;

	// Error Code
	public int errorCode;
	public String message;

	// constructor
	public ProductItem() {
		super();
		this.marketID = "";
		this.productID = 0;
		this.version = 0;
		this.comicItem = null;
		this.errorCode = 0;
		this.message = "";
	}
}
