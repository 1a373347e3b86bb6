/*
 * Serializable genre record with a public numeric Id and Title.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class Genre implements Serializable {
	
	private static final long serialVersionUID = 478026644383838104L;
	public int Id = 0;
	public String Title = "";
	
	public Genre() {
		
	}
}
