/*
 * Holds one comic panel: its bounding rectangle, an outline polygon, an orientation flag, its
 * attached sounds, ids placing it in a page, row and book, and colour values.
 * android.graphics.Rect is not serializable, so the rectangle is kept transient. Custom
 * writeObject and readObject store it as a presence flag followed by four ints. Colour is held
 * twice, as separate R, G, B ints and as one packed ARGB int, and the setters of one never update
 * the other.
 */
package de.syvelin.shark.lib;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PanelRect implements Serializable{
	private static final long serialVersionUID = 2684754026627090276L;
	/**
	 * Created here so setPanel(int, int, int, int) can write into it; after readObject with no
	 * rectangle stored it stays null.
	 */
	private transient Rect panel = new Rect();
	private Polygon polygon = new Polygon();
	private boolean orientation;
	private ArrayList<PanelSound> soundlst = new ArrayList<PanelSound>();
	private int panelNr = 0;
	private int panelId = 0;
	private int panelRow = 0;
	private int pageId = 0;
	private int bookId = 0;
	private int colorR = 0;
	private int colorG = 0;
	private int colorB = 0;
	
	/**
	 * Defaults to black at alpha 100 of 255, a partly transparent shade.
	 */
	private int color = Color.argb(100,0,0,0);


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

	public int getPanelNr() {
		return panelNr;
	}

	public void setPanelNr(int panelNr) {
		this.panelNr = panelNr;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}


	public int getPanelId() {
		return panelId;
	}

	public void setPanelId(int panelId) {
		this.panelId = panelId;
	}

	public void setPanel(Rect p){
		panel = p;
	}
	/**
	 * Changes the existing Rect in place, so any caller still holding the result of getPanel sees
	 * the new bounds.
	 */
	public void setPanel(int left, int top, int right, int bottom){
		panel.top = top;
		panel.left = left;
		panel.right = right;
		panel.bottom = bottom;
	}

	public Rect getPanel(){
		return panel;
	}
	public void setPanelColorPrime(int c){
		color = c;
	}
	
	 public void setPanelColorPrime (int alpha, int red, int green, int blue) {
		color = Color.argb(alpha, red, green, blue);
	    }

	public int getPanelColorPrime(){
		return color;
	}

	public Polygon getPolygon() {
		return polygon;
	}

	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}

	public void setPolygon(ArrayList<Point> points){
		// Swaps the point list inside the current Polygon, so every holder of that same Polygon
		// sees the new points.
		this.polygon.setPolygon(points);
	}

	public void setOrientation(boolean o) {
		this.orientation = o;
	}

	public boolean getOrientation() {
		return orientation;
	}

	public ArrayList<PanelSound> getSoundlst() {
		return soundlst;
	}

	public void setSoundlst(ArrayList<PanelSound> soundlst) {
		this.soundlst = soundlst;
	}	
	
	public int getPanelRow() {
		return panelRow;
	}

	public void setPanelRow(int panelRow) {
		this.panelRow = panelRow;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The flag comes first so readObject knows whether four ints follow.
		out.writeBoolean(panel != null);
		if (panel != null) {
			out.writeInt(panel.left);
			out.writeInt(panel.top);
			out.writeInt(panel.right);
			out.writeInt(panel.bottom);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (in.readBoolean()) {
			// Arguments are evaluated left to right, so the reads match the write order left, top,
			// right, bottom.
			panel = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		}
	}

	
	}
