/*
 * Loads a preference screen from the settings resource in a full-screen window with no title bar.
 * The auto-navigation checkbox toggles itself and adds or removes the control-time seek bar. If
 * the hasSounds string resource equals "0", the auto-navigation and audio-progress preferences are
 * taken off the screen.
 */
package de.syvelin.inapppurchase;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.view.WindowManager;

import de.syvelin.shark.lib.SeekBarPreference;

public class TestActivity extends PreferenceActivity {
	@Override
    public void onCreate( Bundle savedInstanceState ) {

		// remove title
        requestWindowFeature( Window.FEATURE_NO_TITLE );

		// remove notification bar
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // Both window changes come before any content is added, because requestWindowFeature only
        // works before that point.
        super.onCreate( savedInstanceState );

        addPreferencesFromResource( R.layout.settings );
        prefscreen                  =   getPreferenceScreen();

        
        controll 					= (SeekBarPreference)findPreference( "controlltimeseconds" );
        autonav						= (CheckBoxPreference) findPreference ("autonav");
        CheckBoxPreference 		progress	= (CheckBoxPreference) findPreference ("audioprogress");
        // autonav.isChecked() still holds the old value while the listener runs, so the test below
        // sees the state from before the click.
        autonav.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // toggle manually and show the control time only while auto navigation is on
                if(!autonav.isChecked()){
                    autonav.setChecked(true);
                    if((prefscreen!=null) & (controll!=null)){
                        prefscreen.addPreference( controll );
                    }
                }
                else{
                    // If the screen or the seek bar is null, the checkbox stays checked, because
                    // setChecked(false) happens only inside this null test.
                    if((prefscreen!=null) & (controll!=null)){
                        autonav.setChecked(false);
                        prefscreen.removePreference( controll );
                    }
                }
                // Returning false stops the framework from applying newValue, so the setChecked
                // calls above are the only change to the state.
                return false;
            }
        });
        // On start the seek bar is hidden if auto navigation was saved as off. The listener
        // handles later changes.
        if( !autonav.isChecked() & (prefscreen!=null) & (controll!=null)){
        	prefscreen.removePreference( controll );
        }
        // The resource is compared as text, so only the exact string "0" removes the sound-related
        // preferences.
        if( getString( R.string.hasSounds ).equals( "0" ) ) {
        	prefscreen.removePreference( autonav );
        	prefscreen.removePreference( progress );
        }
        
        finish();
    }

    private CheckBoxPreference		autonav;
    private SeekBarPreference       controll;
    private PreferenceScreen        prefscreen;
}
