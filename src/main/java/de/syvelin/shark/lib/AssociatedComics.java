/*
 * A serializable holder for an associated comic's ID, title, subtitle and list of
 * PhysicalExtensionSet entries. The constructor starts it with zero, empty strings and an empty
 * list.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class to store required associated comics infos
 */
public class AssociatedComics implements Serializable {
	private static final long serialVersionUID = -1466869294969126925L;
	
	public int ID;
	public ArrayList<PhysicalExtensionSet> PhysicalExtensionSetList;
	public String Subtitle;
	public String Title;
	
	public AssociatedComics() {
		ID = 0;
		PhysicalExtensionSetList = new ArrayList<PhysicalExtensionSet>();
		Subtitle = "";
		Title = "";
	}
}
