package de.syvelin.shark.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Catalog Item Klasse, die alle Informationen zu Produkten speichert, die zurückgeliefert werden
 *
 */
public class CatalogItem implements Serializable {

	private static final long serialVersionUID = -1956294954715631615L;
	
	private ArrayList<ComicItem> ProductList;
	private Date date;
	private long downloadTimestamp;
	public int LastUpdate;
	private int errorCode;
	private String message;

	/**
	 * date is the creation time. downloadTimestamp stays 0 until setDownloadTimestamp is called,
	 * so it always lies in the past before that.
	 */
	public CatalogItem() {
		ProductList = new ArrayList<ComicItem>();
		date = new Date();
		errorCode = 0;
		downloadTimestamp = 0;
		LastUpdate = 0;
		message = "";
	}

	/**
	 * Getter für ProductList
	 */
	public ArrayList<ComicItem> getProductList() {
		// Returns the live list, not a copy.
		return ProductList;
	}

	/**
	 * Setter für ProductList
	 */
	public void setProductList(ArrayList<ComicItem> ProductList) {
		this.ProductList = ProductList;
	}

	/**
	 * Getter für date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Setter für date
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Getter für errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Setter für errorCode
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Gibt die Fehlernachricht zurück
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Setzt die Fehlernachricht
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Get current download timestamp
	 * @return Current download timestamp in milliseconds
	 */
	public long getDownloadTimestamp() {
		return downloadTimestamp;
	}

	/**
	 * Set download timestamp to one hour from now
	 */
	public void setDownloadTimestamp() {
		// Sets the timestamp to one hour ahead: 60*60*1000 = 3,600,000 ms added to now.
		this.downloadTimestamp = System.currentTimeMillis() + (60*60*1000);
	}

	/**
	 * Leaves out downloadTimestamp and LastUpdate.
	 */
	@Override
	public String toString() {
		return "CatalogItem [ProductList=" + ProductList + ", date=" + date
				+ ", errorCode=" + errorCode + ", message=" + message + "]";
	}
}
