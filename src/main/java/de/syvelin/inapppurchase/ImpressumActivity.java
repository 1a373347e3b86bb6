/*
 * Shows one information page, picked by the "type" string extra: a help page with gesture
 * pictures, text pages built from HTML string resources, a contact form that hands an email to a
 * chooser, or a like page in a WebView. Each branch inflates its own layout, so which views exist
 * depends on the branch taken. A type that matches no branch sets no content view. Build-specific
 * text and markup are chosen by comparing the MarketIDSuffix string resource.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syvelin.shark.lib.SessionSingleton;

import java.util.ArrayList;

public class ImpressumActivity extends Activity {

	/**
	 * Read once in onCreate and compared with equals, so the match is case sensitive.
	 */
	private String type;
	private ImageView logo;
	private TextView version;
	private SessionSingleton application;
	/**
	 * Reused for each picture in the help loop, so after onCreate it holds the last view loaded.
	 */
	ImageView iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The starting intent must carry extras with a string "type"; with no extras getExtras()
		// returns null and this line throws, and a missing key leaves type null so the first
		// equals throws.
		type = getIntent().getExtras().getString("type");
		// first read manual
		if (type.equals("help")){
			setContentView(R.layout.firstread);
	        // Each name must exist both as a view id in firstread and as a drawable; "flick" is
	        // listed twice, so that view is simply set a second time.
	        ArrayList<String> pictures = new ArrayList<String>();
	        pictures.add("flick");
	        pictures.add("longclick");
	        pictures.add("doubletap");
	        pictures.add("hold");
	        pictures.add("pinch");
	        pictures.add("flick");
	        for(String pic : pictures){
				// getIdentifier resolves the name in the package named by R.string.packagename and
				// returns 0 when nothing matches, which leaves no view to configure.
				iv = ((ImageView) findViewById(this.getResources().getIdentifier(pic, "id", this.getString(R.string.packagename))));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setAdjustViewBounds(true);
				iv.setImageBitmap(getPicture(pic, getApplicationContext()));
	        }
	        LinearLayout linlay = (LinearLayout) findViewById(R.id.fr_linlay);
	        // The two calls each recount the children, so with seven children they remove index 6
	        // and then index 5; the layout needs at least two children.
	        linlay.removeViewAt(linlay.getChildCount()-1);
	        linlay.removeViewAt(linlay.getChildCount()-1);
		} else if (type.equals("impressum")){
			setContentView(R.layout.impressum);
			TextView heading = (TextView) findViewById(R.id.heading);
			heading.setText(getResources().getString(R.string.impressum));
			TextView txt = (TextView) findViewById(R.id.text);
			// fromHtml renders the resource markup, and Linkify then makes plain web addresses and
			// email addresses in the text clickable.
			txt.setText(Html.fromHtml(getResources().getString(R.string.about_impressum)));
			txt.setTextSize(14);
			Linkify.addLinks(txt, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		} else if (type.equals("agb")){
			setContentView(R.layout.impressum);
			TextView heading = (TextView) findViewById(R.id.heading);
			heading.setText(getResources().getString(R.string.sagb));
			TextView txt = (TextView) findViewById(R.id.text);
			// privacy
			String t1 = "<b>" + getResources().getString(R.string.security) + "</b>";
			String about = getResources().getString(R.string.about_security);
			// conditions
			String t2 = "<b>" + getResources().getString(R.string.conditions) + "</b>";
			String about2 = getResources().getString(R.string.about_usage);
			// Combines the privacy and usage texts on one page: a bold heading, two breaks and the
			// body for each, with three breaks between the two sections.
			txt.setText(Html.fromHtml(t1 + "<br><br>" + about + "<br><br><br>" + t2 + "<br><br>" + about2));
			txt.setTextSize(12);
			Linkify.addLinks(txt, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		} else if (type.equals("privacy")){
			setContentView(R.layout.impressum);
			TextView heading = (TextView) findViewById(R.id.heading);
			heading.setText(getResources().getString(R.string.security));
			TextView txt = (TextView) findViewById(R.id.text);
			String about = getResources().getString(R.string.about_security);
			txt.setText(Html.fromHtml("" + about));
			txt.setTextSize(12);
			Linkify.addLinks(txt, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		} else if (type.equals("conditions")){
			setContentView(R.layout.impressum);
			TextView heading = (TextView) findViewById(R.id.heading);
			heading.setText(getResources().getString(R.string.conditions));
			TextView txt = (TextView) findViewById(R.id.text);
			String about = getResources().getString(R.string.about_usage);
			txt.setText(Html.fromHtml("" + about));
			txt.setTextSize(12);
			Linkify.addLinks(txt, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		} else if (type.equals("about")){
			setContentView(R.layout.impressum);
			TextView heading = (TextView) findViewById(R.id.heading);
			heading.setText(getResources().getString(R.string.aboutus));
			TextView txt = (TextView) findViewById(R.id.text);
			txt.setText(Html.fromHtml(getResources().getString(R.string.about_us)));
			txt.setTextSize(12);
			Linkify.addLinks(txt, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		} else if (type.equals("contact")){
			// Subject and body fields are read only when Send is pressed, so they hold whatever
			// the user typed by then.
			setContentView(R.layout.contact);
			final TextView subject = (TextView) findViewById(R.id.et_subject);
			final TextView matter = (TextView) findViewById(R.id.et_matter);
			Button send = (Button) findViewById(R.id.btn_send);
			send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_SEND with the text/html type, wrapped in a chooser below, lets the
					// user pick any installed app that accepts it.
					final Intent intent = new Intent(
					          android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					String[] emailaddress = new String[1];
					// The recipient depends on the build suffix: de.ehapa gets the publisher
					// contact, and every other value, including unknown ones, gets the support
					// address.
					if (getString(R.string.MarketIDSuffix).equals("de.mosaik")){
						emailaddress[0] = "support@comics.example";
					} else if (getString(R.string.MarketIDSuffix).equals("de.syvelin")){
						emailaddress[0] = "support@comics.example";
					} else if (getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")){
						emailaddress[0] = "support@comics.example";
					} else if (getString(R.string.MarketIDSuffix).equals("de.starwars")){
						emailaddress[0] = "support@comics.example";
					} else if (getString(R.string.MarketIDSuffix).equals("de.splitter")){
						emailaddress[0] = "support@comics.example";
					} else if (getString(R.string.MarketIDSuffix).equals("de.ehapa")){
						emailaddress[0] = "contact@publisher.example";
					} else {
						emailaddress[0] = "support@comics.example";
					}
					String sub = subject.getText().toString();
					String mat = matter.getText().toString();
					// The body is the user's text plus a build signature, so "Hallo" under
					// de.starwars becomes "Hallo\n\ngesendet via Android Star Wars."; an unknown
					// suffix adds no signature.
					StringBuilder sb = new StringBuilder();
					sb.append(mat);
					if (getString(R.string.MarketIDSuffix).equals("de.mosaik")){
						sb.append("\n\ngesendet via Android MOSAIK Comics.");
					} else if (getString(R.string.MarketIDSuffix).equals("de.syvelin")){
						sb.append("\n\ngesendet via Android Maddog.");
					} else if (getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")){
						sb.append("\n\ngesendet via Android The Walking Dead.");
					} else if (getString(R.string.MarketIDSuffix).equals("de.starwars")){
						sb.append("\n\ngesendet via Android Star Wars.");
					} else if (getString(R.string.MarketIDSuffix).equals("de.splitter")){
						sb.append("\n\ngesendet via Android Splitter Comics.");
					} else if (getString(R.string.MarketIDSuffix).equals("de.ehapa")){
						sb.append("\n\ngesendet via Android Lucky Luke Comics.");
					}
					// EXTRA_EMAIL takes a String array, which is why the single address sits in a
					// one-element array.
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailaddress);
					intent.putExtra(Intent.EXTRA_SUBJECT, sub);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
					startActivity(Intent.createChooser(intent, "Email senden"));
				}
			});
		} else if (type.equals("like")){
			setContentView(R.layout.like);
			WebView wv = (WebView) findViewById(R.id.webView1);
			// Builds other than de.splitter get a styled page with a drawable background;
			// de.splitter gets a transparent page holding only the like iframe.
			if (!getString(R.string.MarketIDSuffix).equals("de.splitter")){
				wv.setBackgroundResource(R.drawable.background);
				wv.loadDataWithBaseURL(null, "<html><head></head><body background='https://images.example/background.png' text='#E003DD' link='#0000CC' vlink='#000066' alink='#000000'><h1>MAD DOG COMICS</h1><img src='https://images.example/logo.png' width='305'/><br><br><iframe src='http://www.facebook.com/plugins/like.php?href=http%3A%2F%2Fwww.facebook.com%2FExamplePage&amp;send=false&amp;layout=standard&amp;width=310&amp;show_faces=true&amp;action=like&amp;colorscheme=dark&amp;font&amp;height=80&amp;appId=YOUR_FACEBOOK_APP_ID' scrolling='no' frameborder='0' style='border:none; overflow:hidden; width:310px; height:80px;' allowTransparency='true'></iframe></body></html>", "text/html", "utf-8", null);
			} else {
				wv.loadData("<html><head></head><body style='background-color:transparent'><iframe src='http://www.facebook.com/plugins/like.php?href=http%3A%2F%2Fwww.facebook.com%2Fpages%2FExamplePublisherPage%2F000000000000&amp;send=false&amp;layout=standard&amp;width=320&amp;show_faces=true&amp;font&amp;colorscheme=dark&amp;action=like&amp;height=120' scrolling='no' frameborder='0' style='border:none; overflow:hidden; width:320px; height:120px;' allowTransparency='true'></iframe></body></html>", "text/html", "utf-8");
				// A leading zero makes this an octal int literal whose value is 0, which is a
				// fully transparent color.
				wv.setBackgroundColor(00000000);
			}
			// With a WebViewClient set, links followed inside the view load in the WebView, and
			// onPageFinished below can react to the login page.
			wv.setWebViewClient(new LikeWebviewClient());
			WebSettings wvs = wv.getSettings();
			// The like iframe's scripts only run with JavaScript on, and the page may open windows
			// from script.
			wvs.setJavaScriptCanOpenWindowsAutomatically(true);
			wvs.setJavaScriptEnabled(true);
			wvs.setPluginState(WebSettings.PluginState.ON);
		}

		application = SessionSingleton.getApplication(getApplicationContext());
	}
	
	/**
	 * Watches page loads in the like WebView and puts the like page back once the login page
	 * inside it has finished loading.
	 */
	private class LikeWebviewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// after logging in on the like widget, show the like page again
			if (url.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")){
				// This is the same markup as the page loaded in onCreate for this build.
				if (!getString(R.string.MarketIDSuffix).equals("de.splitter")){
					view.loadDataWithBaseURL(null, "<html><head></head><body background='https://images.example/background.png' text='#E003DD' link='#0000CC' vlink='#000066' alink='#000000'><h1>MAD DOG COMICS</h1><img src='https://images.example/logo.png' width='305'/><br><br><iframe src='http://www.facebook.com/plugins/like.php?href=http%3A%2F%2Fwww.facebook.com%2FExamplePage&amp;send=false&amp;layout=standard&amp;width=310&amp;show_faces=true&amp;action=like&amp;colorscheme=dark&amp;font&amp;height=80&amp;appId=YOUR_FACEBOOK_APP_ID' scrolling='no' frameborder='0' style='border:none; overflow:hidden; width:310px; height:80px;' allowTransparency='true'></iframe></body></html>", "text/html", "utf-8", null);
				} else {
					view.loadData("<html><head></head><body style='background-color:transparent'><iframe src='http://www.facebook.com/plugins/like.php?href=http%3A%2F%2Fwww.facebook.com%2Fpages%2FExamplePublisherPage%2F000000000000&amp;send=false&amp;layout=standard&amp;width=320&amp;show_faces=true&amp;font&amp;colorscheme=dark&amp;action=like&amp;height=120' scrolling='no' frameborder='0' style='border:none; overflow:hidden; width:320px; height:120px;' allowTransparency='true'></iframe></body></html>", "text/html", "utf-8");
				}
			} else {
				// Every other page just gets the default handling.
				super.onPageFinished(view, url);
			}
		}
		
	}
	
	/**
	 * Decodes the drawable with the given name from the package named by R.string.packagename;
	 * inScaled false keeps the bitmap at the resource's stored pixel size instead of scaling it
	 * for screen density, and inPurgeable marks its pixel memory as reclaimable on Android
	 * versions that honor that flag.
	 */
	public Bitmap getPicture(String ident, Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inScaled = false;
		
		int id = context.getResources().getIdentifier(
				ident, "drawable",
				context.getString(R.string.packagename));
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				id, opt);
		return bitmap;
	}
}
