/*
 * Serializable text block whose fields all start as empty strings; ShopSerializer saves lists of
 * them per identifier.
 */
package de.syvelin.lib;

import java.io.Serializable;

public class ShopTextBlock implements Serializable {
	
	private static final long serialVersionUID = 3592864000859114201L;
	public String AnzeigeNr = ""; 
	public String Content = "";
	public String TextblockType = ""; 
	public String Color = "";
	public String Font = "";
	public String Fontsize = "";
	public String Fontstyle = "";
	public String Margin = ""; 

}
