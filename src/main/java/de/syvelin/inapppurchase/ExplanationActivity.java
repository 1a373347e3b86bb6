/*
 * Shows the gesture explanation screen. For each gesture name, it finds the ImageView whose id has
 * that name in the firstread layout and fills it with the drawable of the same name. It then
 * removes the last two children of that layout's LinearLayout.
 */
package de.syvelin.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ExplanationActivity extends Activity
{

	ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// Hide Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide Status Bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.firstread);

		ArrayList<String> pictures = new ArrayList<String>();
		
		pictures.add("flick");
		pictures.add("longclick");
		pictures.add("doubletap");
		pictures.add("hold");
		pictures.add("pinch");
		// "flick" appears twice, so the same view is filled again with the same image.
		pictures.add("flick");
		
		
		for (String name : pictures)
		{

			// The id is looked up by name in the package given by the packagename resource, so
			// every name needs a matching view id in firstread.
			iv = (ImageView) findViewById(this.getResources().getIdentifier(name, "id", getString(R.string.packagename)));
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(getPicture(name, this));

		}
		
		LinearLayout linlay = (LinearLayout) findViewById (R.id.fr_linlay);
		// Each call recomputes the child count, so the two calls remove the last and then the
		// next-to-last child.
		linlay.removeViewAt (linlay.getChildCount ()-1);
		linlay.removeViewAt (linlay.getChildCount ()-1);
		
		
	}

	public Bitmap getPicture(String ident, Context context)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		// inScaled set to false keeps the image at its pixel size, with no density scaling.
		opt.inScaled = false;
		Bitmap bm;
		int resourceId = context.getResources().getIdentifier(ident, "drawable", context.getString(R.string.packagename));
		bm = BitmapFactory.decodeResource(context.getResources(), resourceId, opt);
		return bm;
	}

}
