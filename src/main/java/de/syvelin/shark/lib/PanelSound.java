package de.syvelin.shark.lib;

import android.graphics.Point;

import java.io.Serializable;

/**
 * A sound of a panel: file name, background flag, start time and duration in ms, loop flag and
 * the touch area (position, width, height). Position (0,0) means the sound has no touch area.
 */
public class PanelSound implements Serializable {
	private static final long serialVersionUID = 7301297405148733530L;
	private String filename = "";
	private boolean backgroundSound = false;
	private long starttime = 0;
	private long duration = 0;
	private boolean doLoop = false;
	private Point position = new Point();
	private int width = 0;
	private int heigth = 0;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isBackgroundSound() {
		return backgroundSound;
	}

	public void setBackgroundSound(boolean backgroundSound) {
		this.backgroundSound = backgroundSound;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isDoLoop() {
		return doLoop;
	}

	public void setDoLoop(boolean doLoop) {
		this.doLoop = doLoop;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}
}
