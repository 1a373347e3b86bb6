/*
 * Serializable pair of a video URL string and an index, both package-private.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class IndexVideo implements Serializable{

	private static final long serialVersionUID = -5501521659891582678L;
	String url;
	int index;
	
	public IndexVideo() {
		
	}
	
	public IndexVideo(String url, int index) {
		this.url = url;
		this.index = index;
	}
}
