/*
 * Serializable option name and type, both public and empty strings until set.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class OptionSet implements Serializable {
	private static final long serialVersionUID = -3983520683683624386L;
	public OptionSet () {
		
	}
	
	public String OptionName = "";
	public String OptionType = "";
}
