package de.syvelin.shark.lib;

/**
 * Parsed Delivery Addresses information to describe a customer.
 */
public class DeliveryAddr {
	/**
	 * Package-private fields: only code in this package reads or sets them. The constructor starts
	 * each at empty or zero.
	 */
	String Additional;
	String Address1;
	String Address2;
	String City;
	String Country;
	String Firstname;
	int ID;
	String Lastname;
	String Province;
	String Telefon;
	String Zipcode;
	
	/**
	 * Constructor to generate a customer object.
	 */
	public DeliveryAddr(){
		this.Additional = "";
		this.Address1 = "";
		this.Address2 = "";
		this.City = "";
		this.Country = "";
		this.Firstname= "";
		this.ID = 0;
		this.Lastname = "";
		this.Province = "";
		this.Telefon = "";
		this.Zipcode = "";
	}
	

}
