/*
 * Plain data holder for one book page, with a getter and setter for each field and no checks on
 * any value. The page colour is kept as three separate int components. The bitmap is transient, so
 * after deserialisation it is null and has to be set again, while the panel list and the other
 * fields travel with the object.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a book: ids, number, title, colour, free flag, image path, the decoded page bitmap
 * and its list of panels (PanelRect).
 */
public class Page implements Serializable {
	/**
	 * A fixed serialVersionUID keeps pages that were serialised earlier readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 4920315718265004431L;
	private int pageRow = 0;
	private int pageId = 0;
	private int pageNr = 0;
	private int bookId = 0;
	private String title = "";
	private String path = "";
	private int colorR = 0;
	private int colorG = 0;
	private int colorB = 0;
	private boolean free = false;
	/**
	 * Skipped by serialisation; it stays null until setBackground runs on the page that was read
	 * back.
	 */
	private transient Bitmap background;
	/**
	 * Starts as an empty list, so getvPanelList does not return null unless setvPanelList is given
	 * null.
	 */
	private List<PanelRect> vPanelList = new ArrayList<PanelRect>();

	/**
	 * The context argument is not used; a new page starts with zeros, empty strings and no panels.
	 */
	public Page(Context context) {
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getPageNr() {
		return pageNr;
	}

	public void setPageNr(int pageNr) {
		this.pageNr = pageNr;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getColorR() {
		return colorR;
	}

	public void setColorR(int colorR) {
		this.colorR = colorR;
	}

	public int getColorG() {
		return colorG;
	}

	public void setColorG(int colorG) {
		this.colorG = colorG;
	}

	public int getColorB() {
		return colorB;
	}

	public void setColorB(int colorB) {
		this.colorB = colorB;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public Bitmap getBackground() {
		return background;
	}

	public void setBackground(Bitmap background) {
		this.background = background;
	}

	/** Returns the live list; PageAnimationView and Loader fill it in place. */
	public List<PanelRect> getvPanelList() {
		return vPanelList;
	}

	/**
	 * Replaces the reference itself, so a list taken earlier from getvPanelList no longer belongs
	 * to this page.
	 */
	public void setvPanelList(List<PanelRect> vPanelList) {
		this.vPanelList = vPanelList;
	}
}
