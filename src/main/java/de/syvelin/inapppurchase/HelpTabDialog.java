/*
 * Shows a dark panel of help buttons in a titleless dialog, and each button opens
 * ImpressumActivity with a "type" extra that picks which page it shows. The constructor inflates
 * the layout, tints its root, and gives every button the session typeface and one shared click
 * listener. The window feature is requested before the content view is set, which Android
 * requires.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import de.syvelin.shark.lib.SessionSingleton;

public class HelpTabDialog extends Dialog{
	
	/**
	 * Session object looked up from the context; only its face typeface is read here.
	 */
	SessionSingleton application;
	private Context context;
	// define a click listener for all buttons
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
	    public void onClick(final View v) {
	    	int id = v.getId();
	    	Intent intent = new Intent(context, ImpressumActivity.class);
	    	if (id == R.id.btnhelp){
	    		intent.putExtra("type", "help");
	    		context.startActivity(intent);
	    	} else if (id == R.id.btnimressum){
	    		intent.putExtra("type", "impressum");
	    		context.startActivity(intent);
	    	} else if (id == R.id.btnsecurity){
	    		intent.putExtra("type", "privacy");
	    		context.startActivity(intent);
	    	} else if (id == R.id.btnconditions){
	    		intent.putExtra("type", "conditions");
	    		context.startActivity(intent);
	    	} else if (id == R.id.btnabout){
	    		intent.putExtra("type", "about");
	    		context.startActivity(intent);
	    	} else if (id == R.id.btncontact){
	    		intent.putExtra("type", "contact");
	    		context.startActivity(intent);
	    	} else if (id == R.id.btnlike){
	    		intent.putExtra("type", "like");
	    		context.startActivity(intent);
	    	}
	    }
	};

	
	public HelpTabDialog(Context context, Activity activity){
		super(context);
		this.context = context;
		application = SessionSingleton.getApplication(context);
		
		// Must precede setContentView, because Android throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		LinearLayout ll_help = (LinearLayout) this.findViewById(R.id.ll_help);
		// The leading 88 in this ARGB string is the alpha byte, so the panel is partly see-through
		// over what lies behind the dialog.
		ll_help.setBackgroundColor(Color.parseColor("#88252525"));
		
		// Every button repeats the same two steps, so a new button needs its id here and a
		// matching branch in ButtonListener to do anything when clicked.
		Button help = (Button) findViewById(R.id.btnhelp);
		help.setTypeface(application.face);
		help.setOnClickListener(ButtonListener);
		Button impressum = (Button) findViewById(R.id.btnimressum);
		impressum.setTypeface(application.face);
		impressum.setOnClickListener(ButtonListener);
		Button privacy = (Button) findViewById(R.id.btnsecurity);
		privacy.setTypeface(application.face);
		privacy.setOnClickListener(ButtonListener);
		Button conditions = (Button) findViewById(R.id.btnconditions);
		conditions.setTypeface(application.face);
		conditions.setOnClickListener(ButtonListener);
		Button about = (Button) findViewById(R.id.btnabout);
		about.setTypeface(application.face);
		about.setOnClickListener(ButtonListener);
		Button contact = (Button) findViewById(R.id.btncontact);
		contact.setTypeface(application.face);
		contact.setOnClickListener(ButtonListener);
		Button like = (Button) findViewById(R.id.btnlike);
		like.setTypeface(application.face);
		like.setOnClickListener(ButtonListener);
		
	}
}
