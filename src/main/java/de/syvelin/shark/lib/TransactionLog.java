/*
 * Result holder pairing an error code and message with a list of customer transactions that starts
 * empty.
 */
package de.syvelin.shark.lib;

import java.util.ArrayList;
import java.util.List;

public class TransactionLog {
	public  int ErrorCode =0; 
	public  String Message = ""; 
	public  List<CustomerTransactions> customerTransactions = new ArrayList<CustomerTransactions>();
}
