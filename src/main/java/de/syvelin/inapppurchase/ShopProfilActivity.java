/*
 * Shows a profile screen with a ViewFlipper whose pages change on horizontal flings, and wires the
 * password and data update buttons. Touch events on the activity go to a GestureDetector, and its
 * listener picks the page. In onCreate, if the shared ShopSingleton session is not logged in, a
 * LoginDialog opens over the screen.
 */
package de.syvelin.inapppurchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import de.syvelin.lib.ShopSingleton;
import de.syvelin.lib.ShopUser;
import de.syvelin.view.LoginDialog;

public class ShopProfilActivity extends Activity {
	 private GestureDetector gestureScanner;

	@Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.sprofil );

        // The detector needs simpleOnGestureListener, a field that is already set here because
        // field initializers run while the activity is constructed, before onCreate.
        gestureScanner			=	new GestureDetector(this, simpleOnGestureListener);
        
        Button tmpButton    	=   (Button)findViewById( R.id.supdatepasswordButton );
        tmpButton.setOnClickListener( updatepasswordClickListener );
        
        Button tmpButton2    	=   (Button)findViewById( R.id.supdatedataButton );
        tmpButton2.setOnClickListener( updatedataClickListener );
        
        // ss is likewise set at construction, so it can be read here without a null check.
        if (!ss.loggedin){
            Dialog login=   new LoginDialog(this);
            login.show();
        }
	}
  	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		 // Every touch the activity receives goes to the detector, and its result is returned as
		 // the touch result.
		 return gestureScanner.onTouchEvent(event);
	 }

    /**
     * Reads the email field of the profile form into a new ShopUser, and prints the stack trace of
     * any exception thrown while doing so.
     */
    private View.OnClickListener updatepasswordClickListener     = new View.OnClickListener() {
    	@SuppressLint("WrongViewCast")
    	public void onClick(View v) {
	        try{
	        	ShopUser su  	    = new ShopUser();
	        	EditText tmpET      = (EditText)findViewById( R.id.sregEditEmailProf );
                su.EMail         	= tmpET.getText().toString();
	        	
	        	
	        }
            catch (Exception e) {
                e.printStackTrace();
            }
    	}
	};
    
    private View.OnClickListener updatedataClickListener     = new View.OnClickListener() {
    	public void onClick(View v) {
	        
    	}
	};

	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The threshold is on horizontal distance, not velocity: a swipe with dx = 80 pixels
            // shows the next page, dx = -80 shows the previous one, and anything from -50 to 50
            // changes nothing.
            if(e2.getX()-e1.getX()>50) {
                ViewFlipper vf= (ViewFlipper)findViewById(R.id.profilflipper);
                vf.showNext();
            } else if(e2.getX()-e1.getX()<-50) {
                ViewFlipper vf= (ViewFlipper)findViewById(R.id.profilflipper);
                vf.showPrevious();
            }


            // Returns true even when no page changed, so the fling counts as handled either way.
            return true;
        }
	};
	ShopSingleton			ss					= ShopSingleton.getSession();
}
