/*
 * Builds the shop's account screen. A toggle fragment swaps an account fragment and a transaction
 * list in the fragholder container. The account fragment moves one layout between registration,
 * login and a logged-in profile view. Credentials and the logged-in flag are kept in default
 * SharedPreferences under "email", "password" and "loggedIn", and addresses typed before are kept
 * as an indexed list in the "pref" file for autocompletion. Register and login run their network
 * call on a worker thread, then post to the UI thread to store credentials and call
 * setViewLoggedIn, which needs toggleBar and most widgets held in static fields bound beforehand
 * by the onCreateView methods.
 */
package de.syvelin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.syvelin.inapppurchase.ImpressumActivity;
import de.syvelin.inapppurchase.PasswordChangeDialog;
import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.ShopActivity;
import de.syvelin.lib.ShopSerializer;
import de.syvelin.lib.ShopTools;
import de.syvelin.lib.ShopUser;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.Connection;
import de.syvelin.shark.lib.SessionSingleton;

import java.util.ArrayList;

/**
 * Only calls through to the superclass and sets no layout; the behaviour lives in the two nested
 * fragments.
 */
public class FragmentAccountSupport extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Account form whose mode is held in isRegistred and isRegBtn; most of its widgets are static,
	 * so each onCreateView rebinds them to the newest inflated layout before any handler touches
	 * them.
	 */
	public static class AccountFragment extends Fragment {

		static LinearLayout sreglay2;
		static AutoCompleteTextView sregEditEmail;
		static EditText sregEditPassword1;
		static EditText sregEditPassword2;
		static Button slogonButton;
		static Button btn_login;
		static Button btn_newsletterchange;
		static TextView tv_newsletter;
		static TextView tv_register;
		private static TextView tv_regagb;
		private static LinearLayout sreglayout;
		/**
		 * True while the form is in login mode, as set by setLogon; btn_login's click uses it to
		 * pick the mode to switch to, and logout clears it.
		 */
		Boolean isRegistred = false;
		/**
		 * Chooses the branch of slogonButton's click: true registers after a password match check,
		 * false logs in.
		 */
		Boolean isRegBtn = true;
		private static LinearLayout linlay_regbtn;
		private static LinearLayout ll_newsletter;
		private static LinearLayout headLineFeature;
		private AlertDialog.Builder alertDialog;
		private static LinearLayout ll_adult;
		private static TextView tv_adult;

		private String email;

		/**
		 * Addresses entered before, loaded from the "accounts" list in onCreateView and fed to the
		 * email autocomplete.
		 */
		ArrayList<String> accounts;
		/**
		 * Holds the stored password from preferences, then the typed text, then its MD5 hash just
		 * before it is copied into su.Password.
		 */
		String pass1;
		String pass2;
		SessionSingleton application;
		private static TextView forgotpasswd;
		/**
		 * Response of the latest register or login call, written on the worker thread and read in
		 * the runnable posted to the UI thread.
		 */
		String result;
		/**
		 * User sent to register and login; setViewLoggedIn replaces it with the profile the server
		 * returns, and the newsletter button edits it.
		 */
		ShopUser su = new ShopUser();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The session object supplies the token, typeface, tablet flag, login flag and product
			// lists used throughout the fragment.
			application = application.getApplication(getActivity());

			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
					.getApplicationContext());

			// Stored credentials are read here and again in onCreateView; email later becomes the
			// hint of the disabled address field.
			pass1 = app_preferences.getString("password", "");
			email = app_preferences.getString("email", "");

		}

		public boolean saveArray(ArrayList<String> array, String arrayName, Context mContext) {
			SharedPreferences prefs = mContext.getSharedPreferences("pref", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(arrayName + "_size", array.size());
			for (int i = 0; i < array.size(); i++)
				editor.putString(arrayName + "_" + i, array.get(i));
			return editor.commit();
		}

		/**
		 * Reverses saveArray: a missing size key gives 0 and so an empty list, and a missing index
		 * key adds null.
		 */
		public ArrayList<String> loadArray(String arrayName, Context mContext) {
			SharedPreferences prefs = mContext.getSharedPreferences("pref", 0);
			int size = prefs.getInt(arrayName + "_size", 0);
			ArrayList<String> array = new ArrayList<String>();
			for (int i = 0; i < size; i++)
				array.add(prefs.getString(arrayName + "_" + i, null));
			return array;
		}

		/**
		 * Shows a progress dialog, posts the registration off the UI thread, then handles the
		 * answer on the UI thread, where the dialog is dismissed in both branches.
		 */
		final void registerAsync(final Activity activity, final ShopUser su, final View v) {

			final ProgressDialog dlg = new ProgressDialog(getActivity());
			dlg.setMessage(getResources().getString(R.string.register));
			dlg.show();
			Thread worker = new Thread() {
				public void run() {
					result = Connection.registerPost(su, getActivity());

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (result.contains(su.EMail)) {
								SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("email", su.EMail);
								editor.putString("password", su.Password);
								editor.putBoolean("loggedIn", true);
								editor.commit();
								// Runs after commit, because setViewLoggedIn reads the address
								// back from preferences.
								setViewLoggedIn(v);
								showcrouton(getActivity(), getString(R.string.registred), Style.CONFIRM);
							} else {
								showcrouton(getActivity(), getString(R.string.registerfailed), Style.ALERT);
							}

							dlg.dismiss();
						}
					});

				}
			};
			worker.start();

		}

		/**
		 * Requests a token with the given credentials; the response string itself is taken as the
		 * token unless it contains "error" in any letter case.
		 */
		public void loginAsync(final Activity activity, final ShopUser su, final View v) {

			final ProgressDialog dlg = new ProgressDialog(getActivity());
			dlg.setMessage(getResources().getString(R.string.loggin));
			dlg.show();

			Thread worker = new Thread() {
				public void run() {

					result = Connection.getACSTokenPost(su, activity);
					if (!result.toLowerCase().contains("error")) {

						application.setToken(result);

					}
					// The cleanup below also needs a non-empty token, so an empty success response
					// skips it.
					if (!result.toLowerCase().contains("error") && application.getToken().length() > 0) {
						try {
							// Removes the stored books from the database and the in-memory list,
							// reloads bought products from the server and writes empty installed
							// and trial lists, so data of the previous account is not kept.
							application.getDbHelper().open();
							application.getDbHelper().deleteBooks();
							application.setBooks(new ArrayList<>());
							application.getDbHelper().close();
						} catch (Exception e) {

							e.printStackTrace();
						}

						application.boughtProducts = ShopTools.getBoughtProductsCatalogItem(activity, true);

						application.installedProducts = new ArrayList<>();
						application.installedTrialProducts = new ArrayList<>();
						ShopSerializer.serializeInstalledProductList(application.installedProducts, activity);
						ShopSerializer.serializeInstalledTrialProductList(application.installedTrialProducts,
								activity);

					}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (!result.toLowerCase().contains("error")) {

								SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("email", su.EMail);
								editor.putString("password", su.Password);
								editor.putBoolean("loggedIn", true);
								application.loggedIn = true;
								showcrouton(getActivity(), getString(R.string.loginsuccess), Style.CONFIRM);
								// Relies on the static toggleBar, which AccountToogleFragment
								// assigns in its onCreateView.
								AccountToogleFragment.setBarVisible(true);
								// The commit comes before setViewLoggedIn so the header shows the
								// address just saved.
								editor.commit();
								setViewLoggedIn(v);

							} else {
								showcrouton(getActivity(), getString(R.string.loginfailed), Style.ALERT);
							}

							dlg.dismiss();
						}
					});

				}
			};
			worker.start();
		}


		/**
		 * Shows a hint dialog with the given text and one close button that only dismisses it.
		 */
		private void showDialoge(Activity act, String s) {
			alertDialog = new AlertDialog.Builder(act);
			alertDialog.setTitle(R.string.hint);
			alertDialog.setMessage(s);
			alertDialog.setNegativeButton(R.string.close, null);
			alertDialog.show();

		}

		/**
		 * Switches the form to login mode: texts change to login wording and the second password
		 * field is taken out of sreglay2.
		 */
		final void setLogon(View v) {
			isRegistred = true;
			isRegBtn = false;
			tv_register.setText(R.string.slogin);
			slogonButton.setText(R.string.slogin);
			btn_login.setText(Html.fromHtml(getString(R.string.notreg)));

			sreglay2.removeView(sregEditPassword2);
			v.postInvalidate();
		}

		/**
		 * Fetches the profile on a worker thread and joins it, blocking the calling thread until
		 * the request finishes, then turns the form into the logged-in view: header with the
		 * address, newsletter and age rows, input fields removed, main button for password change
		 * and the second button for logout.
		 */
		final void setViewLoggedIn(View v) {

			final Thread worker = new Thread() {
				@Override
				public void run() {
					su = Connection.queryUserProfile(application.getToken(), su, getActivity().getApplicationContext());

				}
			};
			worker.start();
			// the newsletter and age rows below show the profile, so it is awaited
			try {
				worker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


			// Read from preferences rather than the email field, so a login committed moments ago
			// is shown.
			String tmpmail = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
					.getString("email", "");
			tv_register.setTypeface(application.face);
			String logg = String.format(getResources().getString(R.string.loggedin), "<font color='#ffffff'>" + tmpmail
					+ "</font>");
			tv_register.setText(Html.fromHtml(logg));
			tv_register.setTextSize(18);
			tv_register.setTypeface(application.face, Typeface.NORMAL);
			tv_register.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			tv_newsletter.setTypeface(application.face, Typeface.NORMAL);
			sregEditEmail.setHint(email);
			sregEditEmail.setEnabled(false);

			// The newsletter row stays hidden for the build whose MarketIDSuffix equals the tested
			// string.
			if (!getString(R.string.MarketIDSuffix).equals("de.ehapa")) {
				ll_newsletter.setVisibility(View.VISIBLE);
				if (application.isTablet) {
					ll_newsletter.setBackgroundDrawable(getResources().getDrawable(R.drawable.hg_background));
					headLineFeature.setBackgroundDrawable(getResources().getDrawable(R.drawable.hg_background));
				}
			}

			ll_adult.setVisibility(View.VISIBLE);

			// If the profile query returned null, the newsletter and age texts keep their layout
			// defaults.
			if (su != null) {
				if (su.Newsletter) {
					btn_newsletterchange.setText(getString(R.string.unsubscribe));
					btn_newsletterchange.setTypeface(application.face);
					tv_newsletter.setText(getResources().getString(R.string.newsletter));
					tv_newsletter.setTextSize(18);
					tv_newsletter.setTypeface(application.face);

				} else {
					btn_newsletterchange.setText(getString(R.string.subscribe));
					btn_newsletterchange.setTypeface(application.face);
					tv_newsletter.setText(getResources().getString(R.string.nonewsletter));
					tv_newsletter.setTextSize(18);
					tv_newsletter.setTypeface(application.face);

				}
				// Status 1 shows the adult text; 0 and every other value show the noadult text.
				if (su.AgeVerifyStatus == 0) {
					tv_adult.setText(getResources().getString(R.string.noadult));
					tv_adult.setTextSize(18);
					tv_adult.setTypeface(application.face);
				}
				else if (su.AgeVerifyStatus == 1) {
					tv_adult.setText(getResources().getString(R.string.adult));
					tv_adult.setTextSize(18);
					tv_adult.setTypeface(application.face);
				}
				else {
					tv_adult.setText(getResources().getString(R.string.noadult));
					tv_adult.setTextSize(18);
					tv_adult.setTypeface(application.face);
				}

			}


			// Flips the newsletter flag, sends the whole profile with the current token and
			// updates the texts only when the server accepts it.
			btn_newsletterchange.setOnClickListener(new OnClickListener() {


				@Override
				public void onClick(View v) {
					if (su != null) {
						if (!su.Newsletter) {
							su.Newsletter = true;
							// a change the server didn't take leaves the flag and the texts as they were
							if (!Connection.updateUserProfilePost(application.getToken(), su, getActivity())) {
								su.Newsletter = false;
								return;
							}
							btn_newsletterchange.setText(getString(R.string.unsubscribe));
							tv_newsletter.setText(getResources().getString(R.string.newsletter));
							v.invalidate();
						} else {
							su.Newsletter = false;
							// a change the server didn't take leaves the flag and the texts as they were
							if (!Connection.updateUserProfilePost(application.getToken(), su, getActivity())) {
								su.Newsletter = true;
								return;
							}
							btn_newsletterchange.setText(getString(R.string.subscribe));
							tv_newsletter.setText(getResources().getString(R.string.nonewsletter));
							v.invalidate();
						}

					}
				}
			});


			// The removed inputs stay referenced by the static fields, so the register switch can
			// add sregEditPassword2 back later.
			sreglay2.removeView(sregEditEmail);
			sreglay2.removeView(sregEditPassword1);
			sreglay2.removeView(sregEditPassword2);
			linlay_regbtn.removeView(tv_regagb);
			slogonButton.setText(getString(R.string.passchange));
			// Replaces the register/login listener set in onCreateView, so the main button now
			// only opens the password change dialog.
			slogonButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PasswordChangeDialog pcd = new PasswordChangeDialog(getActivity(), getActivity());
					pcd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					pcd.show();

				}
			});
			btn_login.setText(Html.fromHtml(getString(R.string.resetLogin)));
			// Logout clears the stored credentials and login flag, the session token and bought
			// products, and makes the address and password fields empty and editable again.
			btn_login.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(v.getContext());
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("email", "");
					editor.putString("password", "");
					editor.putBoolean("loggedIn", false);
					editor.commit();
					isRegistred = false;
					application.loggedIn = false;
					application.setToken("");
					application.boughtProducts = new CatalogItem();

					sregEditEmail.setText("");
					sregEditEmail.setHint(getResources().getString(R.string.sregmail));
					sregEditEmail.setEnabled(true);
					sregEditPassword1.setText("");
					sregEditPassword2.setText("");
					sregEditPassword1.setEnabled(true);
					// Phones rebuild the account tab through the tab host; tablets reset view
					// state and arrow positions to home and restart the activity with its own
					// intent.
					if (!application.isTablet) {
						ShopActivity ta = (ShopActivity) getActivity();
						TabHost th = ta.getMyTabHost();

						// switch to a neighbouring tab and back so the account tab is rebuilt
						if (getString(R.string.ReadOnly).equals("true")) {
							th.setCurrentTab(0);
							th.setCurrentTab(1);
						} else {

							th.setCurrentTab(1);
							th.setCurrentTab(2);
						}

					} else {

						application.viewstate = SessionSingleton.ViewState.HOME;
						application.genreArrowPos = 0;
						application.productArrowPos = 0;
						startActivity(getActivity().getIntent());
						getActivity().finish();

					}

				}
			});

		}

		/**
		 * Reloads the preferences on each creation, restores the session login flag from them,
		 * binds all widgets and always starts in login mode; a stored login then switches straight
		 * to the logged-in view.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
					.getApplicationContext());

			pass1 = app_preferences.getString("password", "");
			email = app_preferences.getString("email", "");
			accounts = loadArray("accounts", getActivity().getApplicationContext());
			application.loggedIn = app_preferences.getBoolean("loggedIn", false);
			// Inflate the layout for this fragment
			View v = inflater.inflate(R.layout.sregistration, container, false);

			tv_register = (TextView) v.findViewById(R.id.tv_register);
			tv_register.setTypeface(application.face);
			if (application.isTablet) {
				tv_register.setTextSize(35);
				tv_register.setTypeface(null);
				tv_register.setShadowLayer(2, 2, 2, getResources().getColor(R.color.osd_back));
			}

			btn_login = (Button) v.findViewById(R.id.tv_login);
			btn_login.setText(Html.fromHtml(getString(R.string.regAlready)));
			btn_login.setTypeface(application.face);

			sregEditEmail = (AutoCompleteTextView) v.findViewById(R.id.sregEditEmail);
			sregEditEmail.setTypeface(application.face);

			// An adapter is set only when at least one address was remembered.
			if (accounts.size() > 0) {
				ArrayAdapter<String> accountadapter = new ArrayAdapter<String>(getActivity(),
						R.layout.simple_list_item_1, accounts);
				sregEditEmail.setAdapter(accountadapter);
			}
			// The non-short-circuit & evaluates all three tests; the background is set only on
			// tablets whose MarketIDSuffix matches neither of the two strings.
			if (application.isTablet & !getString(R.string.MarketIDSuffix).equals("de.splitter")
					& (!getString(R.string.MarketIDSuffix).equals("de.ehapa"))) {
				LinearLayout sreglay = (LinearLayout) v.findViewById(R.id.sregistrationlayout);
				sreglay.setBackgroundDrawable(getResources().getDrawable(R.drawable.detailbgnd));
			}

			sregEditPassword1 = (EditText) v.findViewById(R.id.sregEditPassword1);
			sregEditPassword1.setTypeface(application.face);

			sregEditPassword2 = (EditText) v.findViewById(R.id.sregEditPassword2);
			sregEditPassword2.setTypeface(application.face);

			slogonButton = (Button) v.findViewById(R.id.slogonButton);
			slogonButton.setTypeface(application.face);
			sreglay2 = (LinearLayout) v.findViewById(R.id.sregistrationlayout2);
			linlay_regbtn = (LinearLayout) v.findViewById(R.id.linlay_regbtn);
			tv_regagb = (TextView) v.findViewById(R.id.tv_regagb);
			tv_regagb.setTextColor(getResources().getColor(R.color.white));
			sreglayout = ((LinearLayout) v.findViewById(R.id.sregistrationlayout));
			ll_newsletter = (LinearLayout) v.findViewById(R.id.ll_newsletter);
			headLineFeature = (LinearLayout) v.findViewById(R.id.HeadLineFeatured);
			ll_adult = (LinearLayout) v.findViewById(R.id.ll_adult);
			tv_newsletter = (TextView) v.findViewById(R.id.tv_newsletter);
			btn_newsletterchange = (Button) v.findViewById(R.id.btn_newsletter);
			tv_adult = (TextView) v.findViewById(R.id.tv_adult);

			ll_newsletter.setVisibility(View.GONE);
			ll_adult.setVisibility(View.GONE);
			SpannableString content = new SpannableString(getString(R.string.sagb));
			// Underlines the whole terms text, from index 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, getString(R.string.sagb).length(), 0);
			tv_regagb.setText(content);
			// Called before the listeners are set, so a new view opens in login mode.
			setLogon(v);


			slogonButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isRegBtn) {
						su.EMail = sregEditEmail.getText().toString();
						pass1 = sregEditPassword1.getText().toString();
						pass2 = sregEditPassword2.getText().toString();
						// The address check only needs an "@" and a "." anywhere: "a@b" fails,
						// while "a.b@c" passes.
						if (!su.EMail.contains("@") || !su.EMail.contains(".")) {

							showcrouton(getActivity(), getString(R.string.notvalidmail), Style.ALERT);

						} else {
							// The two typed passwords are compared before hashing; only the hash
							// is sent.
							if (pass1.equals(pass2)) {
								pass1 = ShopTools.createMd5(pass1);
								su.Password = pass1;

								// The address is remembered before the server answers, so failed
								// attempts also join the autocomplete list.
								if (!accounts.contains(su.EMail)) {

									accounts.add(su.EMail);
									saveArray(accounts, "accounts", getActivity().getApplicationContext());


								}
								registerAsync(getActivity(), su, v);
							} else {
								showcrouton(getActivity(), getString(R.string.passnotmatch), Style.ALERT);
							}
						}
					} else {
						// Login mode reads the second password field but never compares it.
						su.EMail = sregEditEmail.getText().toString();
						pass1 = sregEditPassword1.getText().toString();
						pass2 = sregEditPassword2.getText().toString();
						if (!su.EMail.contains("@") || !su.EMail.contains(".")) {

							showcrouton(getActivity(), getString(R.string.notvalidmail), Style.ALERT);
						} else {
							pass1 = ShopTools.createMd5(pass1);
							su.Password = pass1;

							if (!accounts.contains(su.EMail)) {

								accounts.add(su.EMail);
								saveArray(accounts, "accounts", getActivity().getApplicationContext());

							}
							loginAsync(getActivity(), su, v);
						}
					}
				}
			});

			btn_login.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In login mode this switches to register mode and re-adds the second password
					// field; otherwise it returns to login mode.
					if (isRegistred) {
						try {
							isRegistred = false;
							isRegBtn = true;
							tv_register.setText(R.string.sregreg);
							slogonButton.setText(R.string.sregreg);
							btn_login.setText(Html.fromHtml(getString(R.string.regAlready)));
							// Index childCount - 2 puts the field above the last two children; any
							// exception, such as addView on a view that already has a parent, is
							// swallowed.
							sreglay2.addView(sregEditPassword2, sreglay2.getChildCount() - 2);
						} catch (Exception e) {

						}
						v.postInvalidate();

					} else {
						setLogon(v);
					}

				}
			});

			// The terms link opens ImpressumActivity with the extra type set to "agb".
			tv_regagb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ImpressumActivity.class);
					intent.putExtra("type", "agb");
					startActivity(intent);

				}
			});

			if (application.loggedIn) {
				setViewLoggedIn(v);
			}

			return v;
		}

		/**
		 * Shows a Crouton message over the given activity; its click listener does nothing.
		 */
		public static void showcrouton(FragmentActivity act, String string, Style st) {

			Crouton.makeText(act, string, st).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			}).show();

		}
	}

	/**
	 * Switches the fragholder content between account and transactions; trans_toggle is true while
	 * the transaction fragment is shown.
	 */
	public static class AccountToogleFragment extends Fragment {
		private static final String TAGTRANS = "TransactionFragment";
		private static final String TAGACCOUNT = "AccountFragment";
		boolean trans_toggle = false;
		Fragment accountFragment = null;
		Fragment transFragment = null;
		SessionSingleton application;
		/**
		 * Static so setBarVisible can be called without an instance; it stays null until
		 * onCreateView has run once.
		 */
		public static LinearLayout toggleBar;

		/**
		 * Clearing both references and the toggle lets the next onResume put the account fragment
		 * back.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			transFragment = null;
			accountFragment = null;
			trans_toggle = false;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			application = application.getApplication(getActivity());
		}

		@Override
		public void onResume() {

			super.onResume();
			// Adds the account fragment only when neither child was created, i.e. on the first
			// resume and again after onDestroyView.
			if (transFragment == null && accountFragment == null) {
				accountFragment = new AccountFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragholder, accountFragment, TAGACCOUNT);
				ft.commit();
			}

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.account_toggle_fragment, container, false);

			final Button tbaccount = (Button) v.findViewById(R.id.tbtn_account);
			tbaccount.setTypeface(application.face);
			final Button tbtrans = (Button) v.findViewById(R.id.tbtn_trans);
			tbtrans.setTypeface(application.face);
			toggleBar = (LinearLayout) v.findViewById(R.id.linLayfilterBar);

			// The bar appears only for a logged-in session; loginAsync shows it after a later
			// login.
			if (!application.loggedIn) {
				toggleBar.setVisibility(View.GONE);
			} else {
				toggleBar.setVisibility(View.VISIBLE);
			}

			tbaccount.setText(getString(R.string.account));
			tbaccount.setTextColor(getResources().getColor(R.color.himbeere));
			// The custom button backgrounds apply only to the build with the MarketIDSuffix tested
			// here.
			if (getString(R.string.MarketIDSuffix).equals("de.splitter")) {
				tbaccount.setBackgroundResource(R.drawable.filterbutton2);
			}
			tbtrans.setText(getString(R.string.transactions));
			if (getString(R.string.MarketIDSuffix).equals("de.splitter")) {
				tbtrans.setBackgroundResource(R.drawable.filterbutton1);
			}

			tbaccount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A tap while the account view is already shown does nothing; otherwise a new
					// AccountFragment replaces the transactions.
					if (trans_toggle) {
						tbaccount.setTextColor(getResources().getColor(R.color.himbeere));
						if (getString(R.string.MarketIDSuffix).equals("de.splitter")) {
							tbtrans.setBackgroundResource(R.drawable.filterbutton1);
							tbaccount.setBackgroundResource(R.drawable.filterbutton2);
						}

						tbtrans.setTextColor(Color.WHITE);
						trans_toggle = false;

						accountFragment = new AccountFragment();
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.fragholder, accountFragment, TAGACCOUNT);
						ft.commit();

					}

				}
			});

			tbtrans.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The account text turns white on every tap, even when transactions are
					// already shown and nothing else changes.
					tbaccount.setTextColor(Color.WHITE);

					if (!trans_toggle) {
						tbaccount.setTextColor(Color.WHITE);
						tbtrans.setTextColor(getResources().getColor(R.color.himbeere));
						if (getString(R.string.MarketIDSuffix).equals("de.splitter")) {
							tbaccount.setBackgroundResource(R.drawable.filterbutton1);
							tbtrans.setBackgroundResource(R.drawable.filterbutton2);
						}

						trans_toggle = true;

						transFragment = new TransactionFragment();
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.fragholder, transFragment, TAGTRANS);
						ft.commit();
					}

				}
			});

			return v;
		}

		/**
		 * Shows or hides the bar created by the latest onCreateView; the caller must make sure the
		 * view exists.
		 */
		public static void setBarVisible(boolean b) {

			if (b) {
				toggleBar.setVisibility(View.VISIBLE);
			} else {
				toggleBar.setVisibility(View.GONE);
			}

		}

	}

}
