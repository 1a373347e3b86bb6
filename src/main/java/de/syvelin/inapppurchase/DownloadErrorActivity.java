package de.syvelin.inapppurchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Zeigt an, dass die Shopdaten beim Start nicht geladen werden konnten.
 */
public class DownloadErrorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(R.string.loadingunsuccessful);
		setContentView(tv);
	}
}
