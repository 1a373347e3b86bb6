/*
 * Serializable holder for one territory's ID, short name and currency, defaulting to zero and
 * empty strings.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class Territorie implements Serializable {
	
	private static final long serialVersionUID = 5836813140978433992L;
	public String Currency = "";
	public int ID=0;
	public String ShortName ="";

	
	
	
}
