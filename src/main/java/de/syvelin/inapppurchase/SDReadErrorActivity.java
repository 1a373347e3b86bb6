package de.syvelin.inapppurchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Zeigt an, dass das Titelbild des Buches nicht von der SD-Karte gelesen werden konnte.
 */
public class SDReadErrorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(R.string.sdreaderror);
		setContentView(tv);
	}
}
