package de.syvelin.inapppurchase;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Reader settings: control mode (controlPref), animation time (animPref), mask colour
 * (coloroverride), auto navigation with its wait time and the audio progress bar. The reader
 * reads them in PageAnimationActivity.onResume and PageAnimationView.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);
		// without sounds auto navigation and the progress bar do nothing
		if (getString(R.string.hasSounds).equals("0")) {
			getPreferenceScreen().removePreference(findPreference("autonav"));
			getPreferenceScreen().removePreference(findPreference("controlltimeseconds"));
			getPreferenceScreen().removePreference(findPreference("audioprogress"));
		}
	}
}
