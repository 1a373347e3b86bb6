/*
 * Serializable user record whose fields start at empty strings, zero or false and whose item list
 * starts empty; it is saved and restored inside the ShopSingleton session.
 */
package de.syvelin.lib;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopUser implements Serializable {
	
	/**
	 * Changing this value makes earlier shopsession.ser files unreadable, so deSerializeSession
	 * would return null for them.
	 */
	private static final long serialVersionUID = -6423932055121441489L;
	public int errorCode = 0; 
	public String message = "";
    public String Forename = ""; 
    public String Name = ""; 
    public String AccountNr = ""; 
    public String AccountBLZ = ""; 
    public String EMail = ""; 
    public String Password = ""; 
    public String OldPassword = ""; 
    public String Language  = ""; 
    public boolean IsDeleted  = false; 
    public boolean IsLocked = false; 
    public boolean Registration = false; 
    public ArrayList<ShopItem> si = new ArrayList<ShopItem>();
    public int AgeVerifyStatus = 0;	
    public boolean AllowAppBuy = false; 
	public int AppBuyMethodId  = 0;	
	public String AppBuyPayLoad  = ""; 
	public String Birthday = ""; 
	public String City = ""; 
	public String Country = ""; 
	public String Firstname = ""; 
	public String Gender  = ""; 
	public int ID  = 0; 	
	public String Lastname = ""; 
	public int ModifiedOn	= 0;
	public boolean Newsletter  = false; 
	public String Nickname  = ""; 
	public String Street  = ""; 
	public String Title  = ""; 
	public int UserId  = 0; 
	public String Zipcode = ""; 
}
