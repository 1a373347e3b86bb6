/*
 * Full-screen dialog without a title bar that shows gesture pictures and an OK button with a
 * checkbox. The constructor fills the picture views, loading each image by the same name as its
 * view ID. Clicking OK dismisses the dialog. If the box is checked, it first stores firstRead as
 * false in the default shared preferences.
 */
package de.syvelin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import de.syvelin.inapppurchase.R;

import java.util.ArrayList;

public class FirstReadDialog extends Dialog implements android.view.View.OnClickListener{


	Button okButton;
	SharedPreferences pref;
	ImageView iv;
	
    public FirstReadDialog(Context context) {
        super(context);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firstread); 
        
     	// The window's width and height are both set to match the parent, so the dialog fills the
     	// screen.
     	ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height=ViewGroup.LayoutParams.MATCH_PARENT;
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes((WindowManager.LayoutParams) params); 	
        
        ArrayList<String> pictures=new ArrayList<String>();
        pictures.add("flick");
        pictures.add("longclick");
        pictures.add("doubletap");
        pictures.add("hold");
        pictures.add("pinch");
        pictures.add("flick");
        
        
        
        for (String picture:pictures){
	        // Each name is resolved twice: as a view ID within the package named by
	        // R.string.packagename, and in getPicture as a drawable with that name.
	        iv = (ImageView)findViewById(context.getResources().getIdentifier(picture, "id", context.getString(R.string.packagename)));
	        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        iv.setAdjustViewBounds(true);
	        iv.setImageBitmap(getPicture(picture,context));
        }
      
        pref= PreferenceManager.getDefaultSharedPreferences(context);

		okButton = (Button) findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
    }
    
  
           
    public Bitmap getPicture(String ident,Context context){
    	    Bitmap pict;
			BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            // With inScaled off, the image keeps its pixel size and is not resized for screen
            // density.
            opt.inScaled=false;
   
            int imageId = context.getResources().getIdentifier(ident,"drawable" ,context.getString(R.string.packagename));
		    // getIdentifier returns 0 when no drawable has that name, and the app icon is loaded
		    // then.
		    if (imageId>0){
		    pict = BitmapFactory.decodeResource(context.getResources(),imageId,opt);
		    }else{
		    pict = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,opt);
		    }
			return pict;
    }

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			CheckBox cb = (CheckBox)findViewById(R.id.dialog_cb);
			// The preference is written only when the box is checked. The dialog closes either
			// way.
			if (cb.isChecked()){
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("firstRead", false);
				editor.commit();
			}
			dismiss();

		}
		
	}

}
