/*
 * Compound view that displays a content rating: an age badge image plus three text labels shown or
 * hidden by the fear, sex and violence flags. The constructor inflates a tablet or phone layout
 * into itself. Each setter stores its value and then updates the matching child view, so the view
 * shows these values only after the setters have run; the field defaults are not pushed to the
 * views. The age badge also depends on the screen density read at construction.
 */
package de.syvelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.SessionSingleton;

public class ParentalControl extends LinearLayout 
{
	private int densityDpi;
	private View v;
	private SessionSingleton application;
	
	private String age = "12";
	private boolean fear =false;
	private boolean sex = false;
	private boolean violence = false;
	
	
	/**
	 * Called when inflated from XML; in the layout editor (isInEditMode) neither the session nor
	 * the child layout is loaded, so v and application stay null there.
	 */
	public ParentalControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(!isInEditMode())	
		{
			this.application=SessionSingleton.getApplication(context);
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			densityDpi = dm.densityDpi;	
			
			// Tablet sessions get the tablet layout; both layouts must provide iv_age, tv_blood,
			// tv_nudity and tv_violence, which the setters look up.
			if(this.application.isTablet)
				v = (View)inflater.inflate(R.layout.parental_control_tab, this);
			else
				v = (View)inflater.inflate(R.layout.parental_control, this);
		}
		
		
	}

	public String getAge() {
		return age;
	}

	/**
	 * age is a string, and only 0, 6, 12, 16 and 18 have badges. "16" on a tablet at 160 dpi gets
	 * age16_tab, and at 320 dpi age16. A number like "14" matches no case and leaves the current
	 * image, while a non-number like "abc" falls back to the 18 badge.
	 */
	public void setAge(String age) {
		this.age = age;
		ImageView iv = (ImageView)v.findViewById(R.id.iv_age);
		
		try
		{
		int ageValue = Integer.parseInt(this.age);
		switch(ageValue)
		{
		case 0:{
			// Tablets with a density under 213 dpi take the _tab drawables and every other screen
			// takes the standard ones; each case below uses the same rule.
			if(this.application.isTablet && densityDpi < 213)
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age0_tab));
			else
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age0));
			break;
		}
		case 6:{
			if(this.application.isTablet && densityDpi < 213)
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age6_tab));
			else
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age6));
			break;
		}
		case 12:{
			if(this.application.isTablet && densityDpi < 213)
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age12_tab));
			else
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age12));
			break;
		}
		case 16:{
			if(this.application.isTablet && densityDpi < 213)
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age16_tab));
			else
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age16));
			break;
		}
		case 18:{	
			if(this.application.isTablet && densityDpi < 213)
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age18_tab));
			else
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age18));
			break;
		}
		}
		}
		catch(NumberFormatException exception)
		{
			// Unparseable text gets the highest age badge.
			if(this.application.isTablet && densityDpi < 213)
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age18_tab));
			else
				iv.setImageDrawable(getResources().getDrawable(R.drawable.age18));
		}
	}

	public boolean isFear() {
		return fear;
	}

	public void setFear(boolean fear) {
		this.fear = fear;
		TextView tv_blood = (TextView)v.findViewById(R.id.tv_blood);
		// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
		// flags change.
		if(this.fear)
			tv_blood.setVisibility(View.VISIBLE);
		else
			tv_blood.setVisibility(View.INVISIBLE);
	}

	public boolean isSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
		TextView tv_nudity = (TextView)v.findViewById(R.id.tv_nudity);
		if(this.sex)
			tv_nudity.setVisibility(View.VISIBLE);
		else
			tv_nudity.setVisibility(View.INVISIBLE);
	}

	public boolean isViolence() {
		return violence;
	}

	public void setViolence(boolean violence) {
		this.violence = violence;
		TextView tv_violence = (TextView)v.findViewById(R.id.tv_violence);
		if(this.violence)
			tv_violence.setVisibility(View.VISIBLE);
		else
			tv_violence.setVisibility(View.INVISIBLE);
	}
	
	
	
	
	
}
