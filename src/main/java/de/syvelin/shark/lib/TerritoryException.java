/*
 * Serializable per-territory entry holding a territory ID, an alternative price tier and a locked
 * flag, zero or false by default.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class TerritoryException implements Serializable {
	
	private static final long serialVersionUID = -7080573071260073475L;
	
	public int AltPriceTier = 0;
	public boolean Locked = false;
	public int TerritoryID = 0;
	
}
