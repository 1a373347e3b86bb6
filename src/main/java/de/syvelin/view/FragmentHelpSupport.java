/*
 * Holds an otherwise empty FragmentActivity and a nested fragment that shows a help menu of seven
 * buttons, each opening ImpressumActivity with a "type" extra that names the page to show. The
 * fragment fetches the SessionSingleton in onCreate, and onCreateView then reads its face field to
 * style every button. All buttons share one click listener that maps the tapped view's id to the
 * page name.
 */
package de.syvelin.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.syvelin.inapppurchase.ImpressumActivity;
import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.SessionSingleton;

/**
 * Only passes onCreate to the superclass and sets no content view of its own.
 */
public class FragmentHelpSupport extends FragmentActivity{
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static class CountingFragment extends Fragment {
		/**
		 * Set in onCreate; onCreateView reads its face field, which works because a fragment's
		 * onCreate runs before onCreateView.
		 */
		SessionSingleton application;
		
		// Opens ImpressumActivity with the page type matching the pressed button
		private View.OnClickListener ButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The intent is built before the id is matched, so a view id outside the seven
				// buttons creates it but starts nothing.
				int id = v.getId();
				Intent intent = new Intent(getActivity(), ImpressumActivity.class);
				if(id == R.id.btnhelp){
					intent.putExtra("type","help");
					startActivity(intent);
				}
				else if(id == R.id.btnimressum){
					intent.putExtra("type","impressum");
					startActivity(intent);
				}
				else if(id == R.id.btnsecurity){
					intent.putExtra("type","privacy");
					startActivity(intent);
				}
				else if(id == R.id.btnconditions){
					intent.putExtra("type","conditions");
					startActivity(intent);
				}
				else if(id == R.id.btnabout){
					intent.putExtra("type","about");
					startActivity(intent);
				}
				else if(id == R.id.btncontact){
					intent.putExtra("type","contact");
					startActivity(intent); 
				}
				else if(id == R.id.btnlike){
					intent.putExtra("type","like");
					startActivity(intent);
				}
			}
		};
			
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				// getActivity() is non-null here because the fragment is already attached when
				// onCreate runs.
				application = SessionSingleton.getApplication(getActivity());
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {

				// Passing false leaves the view unattached, so the returned view is added to the
				// container by the fragment system.
				View v = inflater.inflate(R.layout.help, container, false); 
				
				// Each lookup is cast to Button, so the help layout must hold a Button under this
				// id; a missing id gives null and setTypeface throws.
				Button help = (Button) v.findViewById(R.id.btnhelp);
	            help.setTypeface(application.face);
	            help.setOnClickListener(ButtonListener);
	           
	            Button impressum = (Button) v.findViewById(R.id.btnimressum);
	            impressum.setTypeface(application.face);
	            impressum.setOnClickListener(ButtonListener);
	            
	            Button privacy = (Button) v.findViewById(R.id.btnsecurity);
	            privacy.setTypeface(application.face);
	            privacy.setOnClickListener(ButtonListener);
	            
	            Button conditions = (Button) v.findViewById(R.id.btnconditions);
	            conditions.setTypeface(application.face);
	            conditions.setOnClickListener(ButtonListener);
	            
	            Button about = (Button) v.findViewById(R.id.btnabout);
	            about.setTypeface(application.face);
	            about.setOnClickListener(ButtonListener);
	            
	            Button contact = (Button) v.findViewById(R.id.btncontact);
	            contact.setTypeface(application.face);
	            contact.setOnClickListener(ButtonListener);
	            
	            Button like = (Button) v.findViewById(R.id.btnlike);
	            like.setTypeface(application.face);
	            like.setOnClickListener(ButtonListener);
		     
				return v;
			}
	}
}
