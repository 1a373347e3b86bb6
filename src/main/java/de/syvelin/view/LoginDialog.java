/*
 * Shows a title-less login dialog over a host activity. The login button checks the typed email
 * and password, calls ShopConnection.loginUserJson, and either reports failure or shows the
 * returned user ID and closes. The cancel button closes the dialog and finishes the host activity
 * with a result whose action is the cancel string.
 */
package de.syvelin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.syvelin.inapppurchase.R;
import de.syvelin.lib.ShopConnection;
import de.syvelin.lib.ShopUser;

public class LoginDialog extends Dialog  implements android.view.View.OnClickListener {


	Toast toast;
	Activity activity;
	Button login;
	Button unlogin;
	
	public LoginDialog(Activity activity)
	{
		super(activity);
		this.activity = activity;
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slogin);
		
		login = (Button)findViewById(R.id.sloginButton);
		login.setText(R.string.slogin);
		login.setOnClickListener(this);
		
		// The second button reuses the registration button id but acts as cancel.
		unlogin = (Button)findViewById(R.id.sregButton);
		unlogin.setText(R.string.scancel);
		unlogin.setOnClickListener(this);

	}
	
	public void onClick(View v) 
	{
		if(login  == v)
		{
			EditText email = (EditText)findViewById(R.id.sregEditEmail);
			String emailstring = email.getText().toString();
			
			EditText passwort = (EditText)findViewById(R.id.sregEditPassword1);
			String passwortstring = passwort.getText().toString();
			
			// Both fields must be non-empty and the email must contain both "@" and "."; for
			// example "a@b" fails and shows the incorrect-address toast.
			if(((emailstring.length()!=0) & (passwort.length()!=0)) & (emailstring.contains("@") & emailstring.contains(".")))
			{
				ShopUser su = new ShopUser();
				su.EMail = emailstring;
				su.Password = passwortstring;
				// A null return means the login failed, and the dialog then stays open for another
				// attempt.
				ShopUser shopu = ShopConnection.loginUserJson(getContext(),su);
				if(shopu == null)
				{
			    	this.toast = Toast.makeText(this.activity, R.string.sloginfailed, Toast.LENGTH_LONG);
			    	toast.show();
			    		
				}
				else
				{
			    	this.toast = Toast.makeText(this.activity, "" + shopu.ID, Toast.LENGTH_LONG);
			    	toast.show();				
			        this.dismiss();
				}
			}
			else
			{
		    	this.toast = Toast.makeText(this.activity, R.string.snocorrectmailadress, Toast.LENGTH_LONG);
		    	toast.show();
			}
		}
		
		// Checked separately from the login branch; v can match at most one button.
		if(unlogin  == v)
		{
			this.dismiss();
			// The result code is RESULT_OK even here; only the intent action, set to the cancel
			// string, marks the cancel.
			activity.setResult(Activity.RESULT_OK, new Intent().setAction(activity.getString(R.string.scancel)));
	    	activity.finish();
		}
		
		
	}
	
	

	
	
	
}
