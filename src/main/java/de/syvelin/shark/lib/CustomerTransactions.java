package de.syvelin.shark.lib;

/**
 * CustomerTransactions Parsed Customer transactions.
 */
public class CustomerTransactions {
	
	/**
	  * BillingAddr Billing adress.
	  */
	public BillingAddr BillingAddr = new BillingAddr();
	/**
	  * Country Original country of cart.
	  */
	public String Country = "";
	/**
	  * Currency Original currency of cart.
	  */
	public String Currency ="";
	/**
	  * Date Date of transation.
	  */
	public long Date = 0;
	/**
	  * DeliveryAddr Delivery address.
	  */
	public DeliveryAddr DeliveryAddr = new DeliveryAddr();
	/**
	  * EURPrice The value of the purchase in EUR.
	  */
	public double EURPrice = 0;
	/**
	 * Every number and string here starts at zero or empty, so a partly parsed transaction holds
	 * no nulls in these fields; DeliveryAddr's constructor does the same for its own.
	 */
	public int ID = 0;
	/**
	  * NumberOf Number of products in cart.
	  */
	public int NumberOf = 0 ;
	/**
	  * Platform Platform of purchase.
	  */
	public String Platform = "";
	/**
	  * Price The amount of the purchase.
	  */
	public double Price = 0;
	/**
	  * ProdExtID The ProdExtID of purchase
	  */
	public int ProdExtID = 0;
	/**
	  * ProductID The productId.
	  */
	public int ProductID = 0;
	/**
	  * PublisherID PublisherID.
	  */
	public int PublisherID = 0;
	/**
	  * Receipt Receipt hash.
	  */
	public String Receipt = "";
	/**
	  * SetNumber number of set.
	  */
	public int SetNumber = 0;
	/**
	  * Tax The tax of purchase.
	  */
	public double Tax = 0;
	/**
	  * Type The type of purchase.
	  */
	public String Type = "";
	public int UserID = 0;
	
}
