/*
 * Holds billing address fields with package-private access, so only code in this package can read
 * them. The constructor sets the ID to zero and every string to empty.
 */
package de.syvelin.shark.lib;

public class BillingAddr {
	int ID;
	String Address1;
	String Address2;
	String Additional;
	String Zipcode;
	String City;
	String Country;
	String Firstname;
	String Lastname;
	String Telefon;
	String Province;
	
	public BillingAddr(){
		ID = 0;
		Address1 = "";
		Address2 = "";
		Additional = "";
		Zipcode = "";
		City = "";
		Country = "";
		Firstname = "";
		Lastname = "";
		Telefon = "";
		Province = "";
	}
}
