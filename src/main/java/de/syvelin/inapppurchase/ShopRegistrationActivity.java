/*
 * Registers a new shop user, checking that the email and both password fields are filled and that
 * the passwords match. A ProgressDialog runs on its own Looper thread while
 * ShopConnection.addnewUserJson runs on the clicking thread, and a Handler message dismisses it
 * afterwards. If the call returns a user, the shared session is marked logged in and holds that
 * user, and ShopCheckoutActivity starts with the same intent action. Each failed check or failed
 * registration shows its own toast.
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

public class ShopRegistrationActivity extends Activity implements Runnable{
	@Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.sregistration );

        // The views are looked up once here, after setContentView, and the click listener reads
        // them later.
        EditMail					= (EditText)findViewById(R.id.sregEditEmail);
        EditPasswort1				= (EditText)findViewById(R.id.sregEditPassword1);
        EditPasswort2				= (EditText)findViewById(R.id.sregEditPassword2);
        EditForename				= (EditText)findViewById(R.id.sregEditForename);
        EditName					= (EditText)findViewById(R.id.sregEditName);
        EditAccount					= (EditText)findViewById(R.id.sregEditAccount);
        EditBLZ						= (EditText)findViewById(R.id.sregEditBLZ);

        Button tmpButton    =   (Button)findViewById( R.id.slogonButton );
        tmpButton.setOnClickListener( regClickListener );
	}

    private View.OnClickListener regClickListener     = new View.OnClickListener() {
    	public void onClick(View v) {
	        try{
                if( !isFinishing() ){
                    // All three fields must have length above zero, so an email left blank shows
                    // the missing-input toast. The other fields are not checked.
                    if ((EditPasswort1.getText().toString().length() != 0) & (EditPasswort2.getText().toString().length() != 0) &(EditMail.getText().toString().length() != 0)){
                        // The comparison is exact, so "abc" and "abc " count as different and show
                        // the password mismatch toast.
                        if(EditPasswort1.getText().toString().equals(EditPasswort2.getText().toString())){
                            ShopUser su         		= new ShopUser();
                            su.Forename                 = EditForename.getText().toString();
                            su.Name                     = EditName.getText().toString();
                            su.Password         		= EditPasswort1.getText().toString();
                            su.EMail            		= EditMail.getText().toString();
                            su.AccountNr       	 		= EditAccount.getText().toString();
                            su.AccountBLZ           	= EditBLZ.getText().toString();
                            // A Thread can be started only once, so each attempt builds a new one.
                            // This replaces the thread made when the field was initialized.
                            regThread = new Thread(ShopRegistrationActivity.this);
                            regThread.start();
                            // The call returns its result directly, so this thread waits here
                            // until the service answers. A null result means registration failed.
                            ShopUser shopU				= ShopConnection.addnewUserJson( ShopRegistrationActivity.this, su);

                            // Sends the message that dismisses the progress dialog, so it closes
                            // on success and on failure alike.
                            handler.sendEmptyMessage(0);


                            if (shopU != null) {
                                session.loggedin=true;
                                // The session keeps the user the service returned, with its ID.
                                session.user = shopU;
                                Intent intent = new Intent();
                                // Copies the action of the intent that started this screen, so
                                // checkout receives the same action.
                                intent.setAction( getIntent().getAction() );
                                intent.setClass( ShopRegistrationActivity.this, ShopCheckoutActivity.class );
                                startActivity(intent);

                                // Finishing removes the registration form, so going back from
                                // checkout does not return to it.
                                finish();
                            } else {
                                toast=Toast.makeText(ShopRegistrationActivity.this,R.string.sregfailed, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                        else{
                            toast=Toast.makeText(ShopRegistrationActivity.this,R.string.sregpasswordnotdouble, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    else{
                        toast=Toast.makeText(ShopRegistrationActivity.this,R.string.sregmissinginput, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
	        }
            catch (Exception e) {
                e.printStackTrace();
            }
    	}
	};

    Thread regThread=new Thread(this);
    ProgressDialog pd;

    @Override
    public void run() {
        // A background thread has no Looper of its own, and ProgressDialog.show needs one.
        // Looper.loop then blocks until the dismiss listener quits the loop, which lets the thread
        // end.
        Looper.prepare();
        pd= ProgressDialog.show(this,getString(R.string.sload),getString(R.string.sdetail), true);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Looper.myLooper().quit();
            }
        });
        Looper.loop();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, and this field is
     * set while the activity is built. So handleMessage runs there and not on the dialog thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    private EditText EditMail;
    private EditText EditPasswort1;
    private EditText EditPasswort2;
    private EditText EditAccount;
    private EditText EditBLZ;
    private EditText EditForename;
    private EditText EditName;


    /**
     * The session comes from ShopSingleton.getSession(), and other screens read its loggedin flag,
     * as the profile screen does.
     */
    ShopSingleton			session					= ShopSingleton.getSession();
    Toast toast;
}
