/*
 * Shows the purchase-finished layout, and its single button closes the activity.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ShopPurchaseFinishActivity extends Activity implements Runnable {
	@Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.sfinish );

        Button tmpButton    =   (Button)findViewById( R.id.sfinishbutton );
        tmpButton.setOnClickListener( FinishClickListener );
	}

    private View.OnClickListener FinishClickListener     = new View.OnClickListener() {
    	public void onClick(View v) {
	        try{
                // The isFinishing check keeps a second tap, made while the activity is already
                // closing, from calling finish again.
                if( !isFinishing() ){
                    finish();
                }
	        }
            catch (Exception e){
                e.getStackTrace();
            }
    	}
	};

	@Override
	public void run() {
		
	}

}
