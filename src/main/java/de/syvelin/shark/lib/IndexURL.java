/*
 * Serializable pair of a URL and an integer index, both public fields.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;
import java.net.URL;

public class IndexURL implements Serializable {
	private static final long serialVersionUID = -4661297302106377191L;
	public URL url;
	public int index;
	
	public IndexURL () {
		
	}
	
	public IndexURL(URL url, int index) {
		this.url = url;
		this.index = index;
	}
}
