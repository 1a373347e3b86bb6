/*
 * Serializable outline made of points. android.graphics.Point is not serializable, so the list is
 * transient and is written by hand as a count followed by x, y pairs.
 */
package de.syvelin.shark.lib;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Polygon implements Serializable {
	private static final long serialVersionUID = 2047672623690647926L;
	private transient ArrayList<Point> polygon = new ArrayList<Point>();

	// get und set Methoden
	// ---------------------------------------------
	public ArrayList<Point> getPolygon() {
		return polygon;
	}

	public void setPolygon(ArrayList<Point> points) {
		this.polygon = points;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A count of -1 marks a null list, and readObject then leaves the list null; two points
		// are written as 2, x1, y1, x2, y2.
		out.writeInt(polygon == null ? -1 : polygon.size());
		if (polygon != null) {
			for (Point p : polygon) {
				out.writeInt(p.x);
				out.writeInt(p.y);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int n = in.readInt();
		// A count of 0 still creates an empty list, which keeps an empty outline distinct from a
		// null one.
		if (n >= 0) {
			polygon = new ArrayList<Point>();
			for (int i = 0; i < n; i++) {
				polygon.add(new Point(in.readInt(), in.readInt()));
			}
		}
	}

}
