/*
 * Serializable record of a book, page and panel-rect number, each an int set through the
 * constructor or the setters.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class Favorite implements Serializable {
	
	/**
	 * Fixed value, so saved instances stay readable as long as the fields keep their names and
	 * types.
	 */
	private static final long serialVersionUID = -5731400251790285038L;
	
	int Book = 0;
	int Page = 0;
	int PanelRect = 0;
	
	public Favorite(int book, int page, int panelRect) {
		this.Book = book;
		this.Page = page;
		this.PanelRect = panelRect;
	}
	
	public void setBook(int book) {
		this.Book = book;
	}
	public int getBook() {
		return this.Book;
	}
	public void setPage(int page) {
		this.Page = page;
	}
	public int getPage() {
		return this.Page;
	}
	public void setPanelRect(int panelRect) {
		this.PanelRect = panelRect;
	}
	public int getPanelRect() {
		return this.PanelRect;
	}
	
}
