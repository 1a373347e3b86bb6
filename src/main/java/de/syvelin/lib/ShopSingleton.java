/*
 * Holds one process-wide shop session, created on first use; each getSession call also replaces a
 * null user or item list, so callers never get either as null.
 */
package de.syvelin.lib;

import java.io.Serializable;
import java.util.ArrayList;

 
public class ShopSingleton implements Serializable {
	
	/**
	 * Must stay fixed, or saved shopsession.ser files no longer load.
	 */
	private static final long serialVersionUID = -8913023480332209935L; 
	private static ShopSingleton session;  
	public ShopUser user;
	public 	transient boolean loggedin = false; 
	public ArrayList<ShopItem> Itemlist;
	
	public static ShopSingleton getSession()
	{
	   if(session == null){
		   session = new ShopSingleton();
	   }
	   if(session.user == null){
		   session.user = new ShopUser();
	   }
	   if(session.Itemlist == null){
		   session.Itemlist = new ArrayList<ShopItem>();
	   }
	   return session;
	}
}
