/*
 * Logs a user in with email and password. On success it stores the returned user in the shared
 * session, marks the session logged in, and moves on to checkout, carrying the item id from the
 * incoming intent's action. The email must be non-empty and contain both "@" and "."; each failure
 * shows a toast. While the login call runs on the click's thread, a second thread shows a progress
 * dialog on its own looper. A handler message waits for that dialog to exist before dismissing it,
 * and the dismissal quits the dialog thread's looper so that thread ends. The registration button
 * forwards the same action and closes this screen.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.syvelin.lib.ShopConnection;
import de.syvelin.lib.ShopSingleton;
import de.syvelin.lib.ShopUser;

public class ShopLoginActivity extends Activity implements Runnable {
	private EditText EditTextMail,EditTextPasswort;
	Toast toast;
	ProgressDialog pd;
	Thread loginThread = new Thread(this);
	ShopSingleton session = ShopSingleton.getSession();
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.slogin);
    	
    	EditTextMail = (EditText) findViewById(R.id.sregEditEmail);
    	EditTextPasswort = (EditText) findViewById(R.id.sregEditPassword1);
    	
    	Button tmpButton = (Button) findViewById(R.id.sloginButton);
    	tmpButton.setOnClickListener(logClickListener);
    	
    	Button tmpButton1 = (Button) findViewById(R.id.sregButton);
    	tmpButton1.setOnClickListener(regClickListener);
    }
	private View.OnClickListener regClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                try {
                        if(!isFinishing()) {
                			Intent intent = new Intent();
        				    intent.setClass(ShopLoginActivity.this, ShopRegistrationActivity.class);
        				    intent.setAction(getIntent().getAction());
        				    startActivity(intent);
        				    finish();
                        } 
                }
                catch(Exception e) {
                }
        }
	};
	private View.OnClickListener logClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
               boolean b;
                b = EditTextMail.getText().length() != 0;
                // Both fields must be non-empty; &= checks both lengths.
                b &= EditTextPasswort.getText().length() != 0;
             if(b){
                if((EditTextMail.getText().toString().contains("@"))&(EditTextMail.getText().toString().contains(".")))
                {
                	ShopUser logUser = new ShopUser();
                	logUser.Password = EditTextPasswort.getText().toString();
                	logUser.EMail = EditTextMail.getText().toString();
                	// Resetting pd to null lets the handler tell whether the new thread has
                	// created its dialog yet.
                	pd = null;
                	// A fresh Thread is needed on every attempt because a thread can be started
                	// only once.
                	loginThread = new Thread(ShopLoginActivity.this);
                	loginThread.start();
                	
                	ShopUser shopu = ShopConnection.loginUserJson(ShopLoginActivity.this, logUser);
                	handler.sendEmptyMessage(0);
                	b = shopu != null;
                	// Success also requires that the activity is not already finishing.
                	b &= !ShopLoginActivity.this.isFinishing();
                	
                	if(b){
                          session.user = shopu;
                          session.loggedin = true;
					        Intent intent = new Intent();
					        intent.setClass(ShopLoginActivity.this, ShopCheckoutActivity.class);
					        intent.setAction(getIntent().getAction());
					        startActivity(intent);
				            finish();
                    } else {
		            toast = Toast.makeText(ShopLoginActivity.this, R.string.snomailorpassword, Toast.LENGTH_LONG);
		            toast.show();
                    }
                } else {
					toast = Toast.makeText(ShopLoginActivity.this, R.string.snocorrectmailadress, Toast.LENGTH_LONG);
			        toast.show();
					}
             
               }else{
				    toast = Toast.makeText(ShopLoginActivity.this, R.string.snomailorpassword, Toast.LENGTH_LONG);
				    toast.show();
				   }
			    } catch(Exception e) {
			                            	e.printStackTrace();
			    }
        }
};
public void run() {
	Looper.prepare();
	pd = ProgressDialog.show(this, getString(R.string.sload),getString(R.string.sdetail), true);
	pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			// Quitting this thread's looper makes Looper.loop return, so run ends once the dialog
			// is dismissed.
			Looper.myLooper().quit();
		}
	});
	Looper.loop();
}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// While the dialog thread is alive but has not yet created its dialog, the message is
			// reposted, so dismissal waits until pd exists. If the thread has ended with no
			// dialog, nothing is done.
			if (pd == null && loginThread.isAlive()) {
				sendEmptyMessage(0);
				return;
			}
			if (pd != null) pd.dismiss();
		}
	};
}
