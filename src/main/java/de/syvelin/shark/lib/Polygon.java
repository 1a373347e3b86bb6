package de.syvelin.shark.lib;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps a point list. The getter returns the list itself and the setter keeps the caller's list,
 * so edits on either side are shared.
 */
public class Polygon implements Serializable {
	private static final long serialVersionUID = 2047672623690647926L;
	private ArrayList<Point> polygon = new ArrayList<Point>();

	// get und set Methoden
	// ---------------------------------------------
	public ArrayList<Point> getPolygon() {
		return polygon;
	}

	public void setPolygon(ArrayList<Point> points) {
		this.polygon = points;
	}

}
