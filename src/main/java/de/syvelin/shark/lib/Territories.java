/*
 * Serializable result of a territory query: an error code, a message and a list of territories
 * that starts empty.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;
import java.util.ArrayList;

public class Territories implements Serializable {
	
	private static final long serialVersionUID = -3258350609531582776L;
	public  int ErrorCode=0;
	public  String Message="";
	public ArrayList<Territorie>  territorie= new ArrayList<Territorie>();

	
}
