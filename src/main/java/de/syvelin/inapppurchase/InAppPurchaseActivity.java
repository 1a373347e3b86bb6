/*
 * Forwards straight to ShopDetailActivity for a result, passing on its own intent action, and
 * finishes with that result once it comes back as RESULT_OK. Its options menu opens the shop
 * impressum and terms screens.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

public class InAppPurchaseActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapppurchase);
		// An empty button is added to linearView before forwarding, so the layout shows if the
		// user returns here.
		Button b = new Button(this);
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.linearView);
		ll.addView(b);
		Intent i = new Intent();
		i.setClass(this, ShopDetailActivity.class);
		i.setAction(this.getIntent().getAction());
		// Request code 0 is never checked in onActivityResult, which acts on any result.
		this.startActivityForResult(i, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.shopmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel, keeps this activity open with its layout and menu.
		if (resultCode == RESULT_OK) {
			this.setResult(resultCode, data);
			this.finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.smimpressum) {
			Intent i = new Intent();
			i.setClass(this, ShopImpressumActivity.class);
			this.startActivity(i);
		} else if (item.getItemId() == R.id.smagb) {
			Intent i = new Intent();
			i.setClass(this, ShopAgbActivity.class);
			this.startActivity(i);
		} else{
			// Items other than the two shop entries get the default handling and its return value.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
