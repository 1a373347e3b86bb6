/*
 * Lets a logged-in user change the account password. The button handler checks the three fields
 * locally, comparing the MD5 of the old password with the hash kept in preferences, and passes a
 * ShopUser with hashed passwords to changepwAsync. On success that method stores the new
 * credentials and calls loginAsync, which fetches a fresh token and the bought products. Both
 * async methods call the server on a worker thread, then switch to the UI thread to update
 * preferences, show a Crouton and dismiss their progress dialog.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.syvelin.lib.ShopTools;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.view.FragmentAccountSupport;

public class PasswordChangeDialog extends Dialog {
	SessionSingleton application;

	Context m_context;
	FragmentActivity m_act;
	Button btn_change;
	EditText et_newpw, et_newpw2, et_oldpw;
	TextView tv_register;
	/**
	 * Written by the worker threads and read back in the runnables they post to the UI thread.
	 */
	private String result;
	private boolean offspring;

	/**
	 * Shows a Crouton message in the given style on act.
	 */
	public void showcrouton(FragmentActivity act, String string, Style st) {
		final Crouton crouton = Crouton.makeText(act, string, st);
		crouton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		}).show();

	}

	/**
	 * context supplies resources and the SessionSingleton, act hosts the progress dialogs and
	 * Croutons; application is only set in onCreate, so loginAsync relies on the dialog having
	 * been created.
	 */
	public PasswordChangeDialog(final Context context, FragmentActivity act) {
		super(context);
		m_context = context;
		m_act = act;
	}

	public void loginAsync(final Activity activity, final ShopUser su) {
		final ProgressDialog dlg = new ProgressDialog(m_act);
		dlg.setMessage(m_context.getResources().getString(R.string.loggin));
		dlg.show();
		Thread th = new Thread() {
			@Override
			public void run() {
				result = Connection.getACSTokenPost(su, m_context);
				// Any response containing "error" in any case counts as a failed login; otherwise
				// the whole response becomes the token. Products are fetched whenever a token
				// exists, which may be an earlier one if this login failed.
				if (!result.toLowerCase().contains("error")) {
					application.setToken(result);
				}
				if (application.getToken().length() > 0) {
					application.boughtProducts = ShopTools
							.getBoughtProductsCatalogItem(activity, false);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Saves the e-mail and the already hashed password from su, marks the
						// session logged in and shows the account bar.
						if (!result.toLowerCase().contains("error")) {
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(m_act);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("email", su.EMail);
							editor.putString("password", su.Password);
							editor.putBoolean("loggedIn", true);
							application.loggedIn = true;
							FragmentAccountSupport.AccountToogleFragment.setBarVisible(true);
							editor.commit();

						} else {
							showcrouton(m_act,
									m_context.getString(R.string.loginfailed),
									Style.ALERT);
						}
						dlg.dismiss();

					}
				});
			}
		};
		th.start();
	}

	private void changepwAsync(final Activity activity, final ShopUser su,
			final String token) {
		final ProgressDialog dlg = new ProgressDialog(activity);
		dlg.setMessage(activity.getResources().getString(R.string.register));
		dlg.show();
		Thread th = new Thread() {
			@Override
			public void run() {
				// Blocks on the server call off the UI thread; its boolean result picks the UI
				// branch.
				offspring = Connection.changePasswordPost(su, token, activity);

				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The stored password is the MD5 of the new one, matching what the button
						// handler compares against next time; the login that follows refreshes the
						// token.
						if (offspring) {
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(activity);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("email", su.EMail);
							editor.putString("password", su.Password);
							editor.putBoolean("loggedIn", true);
							editor.commit();
							showcrouton(m_act,
									activity.getString(R.string.passchanged),
									Style.CONFIRM);
							loginAsync(m_act,su);
						} else {
							showcrouton(m_act,
									activity.getString(R.string.passchangefailed),
									Style.ALERT);
						}
						dlg.dismiss();

					}
				});
			}
		};
		th.start();
	}

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		application = SessionSingleton.getApplication(m_context);
		setContentView(R.layout.pwchange);
		btn_change = (Button) findViewById(R.id.btn_change);
		et_oldpw = (EditText) findViewById(R.id.et_oldpw);
		et_oldpw.setTypeface(application.face);
		et_newpw = (EditText) findViewById(R.id.et_newpw);
		et_newpw.setTypeface(application.face);
		et_newpw2 = (EditText) findViewById(R.id.et_newpw2);
		et_newpw2.setTypeface(application.face);

		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setTypeface(application.face);
		btn_change.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				InputMethodManager inputManager = (InputMethodManager) m_act
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Checks run in order: all three fields non-empty, old password hash equal to the
				// stored "password" preference, both new entries equal; each failure shows its own
				// alert and keeps the dialog open.
				if (et_newpw.getText().toString().length() > 0
						&& et_newpw2.getText().toString().length() > 0
						&& et_oldpw.getText().toString().length() > 0) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(m_act);
					if (ShopTools.createMd5(et_oldpw.getText().toString())
							.equals(prefs.getString("password", ""))) {

						if (et_newpw.getText().toString()
								.equals(et_newpw2.getText().toString())) {
							ShopUser su = new ShopUser();

							su.EMail = prefs.getString("email", "");
							su.OldPassword = ShopTools.createMd5(et_oldpw
									.getText().toString());
							su.Password = ShopTools.createMd5(et_newpw
									.getText().toString());
							changepwAsync(m_act, su, application.getToken());
							// The dialog closes right after the request starts; the progress
							// dialog and Croutons belong to m_act, so the outcome still appears.
							dismiss();
						} else {
							showcrouton(m_act, m_act.getString(R.string.passnotmatch),
									Style.ALERT);
						}
					}else {
						showcrouton(m_act, m_act.getString(R.string.wrongoldpw),
								Style.ALERT);
					}
				} else {
					showcrouton(m_act, m_act.getString(R.string.emptyfields),
							Style.ALERT);
				}

			}
		});

	}
}
