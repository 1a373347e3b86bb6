/*
 * Fragment that shows up to five featured comics, each with an image and a two-part title text.
 * setFeaturedView fills fixed slots from a catalog's product list in order, and it needs the
 * layout from onCreateView to exist already. Images are read from local storage and scaled to
 * 620x384. Tapping an image opens a DetailTabFragment for that item in the detail frame. Tapping a
 * title toggles between a three-line ellipsized view and a ten-line full view.
 */
package de.syvelin.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.syvelin.inapppurchase.R;
import de.syvelin.inapppurchase.ShopActivityTab;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.FileHandler;
import de.syvelin.shark.lib.SessionSingleton;
import de.syvelin.shark.lib.StoreImageDownloadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FeaturedTabFragment extends Fragment {


	private SessionSingleton application;
	
	public void onDestroy() {
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application=SessionSingleton.getApplication(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.featuretabfragment, container, false);
		return  v;
	}


	/**
	 * Slot i shows product i. With a list of three items, slots 0 to 2 get images and click
	 * listeners, while slots 3 and 4 keep their layout images and get empty titles.
	 */
	public void setFeaturedView(CatalogItem catitem){
			
		final ArrayList<ComicItem> featuredcis=catitem.getProductList();
		final ArrayList<TextView> tv_featured_titles=new ArrayList<TextView>();
		final ArrayList<ImageView> iv_featured=new ArrayList<ImageView>();
		
		
		tv_featured_titles.add((TextView)getView().findViewById(R.id.tv_featured_title01));
		tv_featured_titles.add((TextView)getView().findViewById(R.id.tv_featured_title02));
		tv_featured_titles.add((TextView)getView().findViewById(R.id.tv_featured_title03));
		tv_featured_titles.add((TextView)getView().findViewById(R.id.tv_featured_title04));
		tv_featured_titles.add((TextView)getView().findViewById(R.id.tv_featured_title05));
		
		
		
		iv_featured.add((ImageView)getView().findViewById(R.id.iv_featured01));
		iv_featured.add((ImageView)getView().findViewById(R.id.iv_featured02));
		iv_featured.add((ImageView)getView().findViewById(R.id.iv_featured03));
		iv_featured.add((ImageView)getView().findViewById(R.id.iv_featured04));
		iv_featured.add((ImageView)getView().findViewById(R.id.iv_featured05));
	
		// The index i counts the slots so that each view is paired with the list item at the same
		// position.
		int i =0;
		
		for (ImageView iv:iv_featured){
			if (i==0){
				if (featuredcis!=null){
					Bitmap bm=null;
					if (featuredcis.size()>i) {
			 			// A slot gets an image only when the list has an item at that position. A
			 			// missing stored image also leaves the slot without a listener.
			 			bm=FileHandler.getStoreFromSD(getActivity(), featuredcis.get(i), StoreImageDownloadTask.storeDownload.FEATURETABBIG);
					}
					if (bm != null) {
						// Scaling stretches to exactly 620x384 regardless of aspect ratio, so a
						// 310x192 image is doubled on both axes.
						iv.setImageBitmap(Bitmap.createScaledBitmap(bm, 620, 384, true));
						iv.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                	
			                	FragmentManager fm = getActivity().getSupportFragmentManager();
			        			FragmentTransaction ta = fm.beginTransaction();

								DetailTabFragment detailtabfragment =new DetailTabFragment();
								final Bundle fbundle = new Bundle();
								// The first slot's listener always opens item 0, since it is only
								// attached to that slot.
								fbundle.putInt("ID", featuredcis.get(0).ID);
								detailtabfragment.setArguments(fbundle);

								ta.replace(R.id.detailFrame,detailtabfragment);
								
								ta.commit();
							
			                }
			            });
					}
				}
			}else{
				if (featuredcis!=null){
					
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					Bitmap bm=null;
					
					
					
					
					if (featuredcis.size()>i) {
						bm=FileHandler.getStoreFromSD(getActivity(), featuredcis.get(i), StoreImageDownloadTask.storeDownload.FEATURETABBIG);
		 			}
					


					if (bm != null) {
						// The scaled bitmap is compressed to JPEG at quality 100 and decoded again
						// with the purgeable option. The drawable therefore wraps a fresh bitmap,
						// not the scaled one.
						bm=Bitmap.createScaledBitmap(bm, 620, 384, true);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
				    	bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				    	byte[] byteArray = stream.toByteArray();	
				    	BitmapDrawable bd= 	new BitmapDrawable(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length,opt));
				    	iv.setImageDrawable(bd);
						iv.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                	
			                	FragmentManager fm = getActivity().getSupportFragmentManager();
			        			FragmentTransaction ta = fm.beginTransaction();
			        			// One listener body serves slots 1 to 4. It finds its position by
			        			// comparing the clicked view with each list entry, falling back to
			        			// 0 if none match.
			        			int pos=0;
			        			if (v==iv_featured.get(1)) pos=1;
			        			if (v==iv_featured.get(2)) pos=2;
			        			if (v==iv_featured.get(3)) pos=3;
			        			if (v==iv_featured.get(4)) pos=4;
			        			
								DetailTabFragment detailtabfragment =new DetailTabFragment();
								final Bundle fbundle = new Bundle();
								fbundle.putInt("ID", featuredcis.get(pos).ID);
								detailtabfragment.setArguments(fbundle);

								ta.replace(R.id.detailFrame,detailtabfragment);
								
								ta.commit();
								
								// Unlike the first slot, these slots also record the new detail
								// fragment in ShopActivityTab.
								ShopActivityTab.detailtabfragment=detailtabfragment;
			                }
			            });
					}
				}
			}
			i+=1;
		}
		
		i =0;
		
		for (final TextView tv:tv_featured_titles){

			StringBuilder sb = new StringBuilder();
			sb.append("<b>");
			// Without an item, only an opening bold tag is set, which renders as empty text.
			if (featuredcis!=null && featuredcis.size()>i){
				sb.append(featuredcis.get(i).Title);
				sb.append("</b>");
				sb.append("<br>");
				sb.append(featuredcis.get(i).Teaser);
			}
			
			// The first slot's title is larger, at size 15 against 12 for the others.
			if (i==0){
				tv.setTextSize(15);
			}else{
				tv.setTextSize(12);
			}
			
			tv.setText(Html.fromHtml(sb.toString()));
			tv.setMaxLines(3);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	
                	// A non-null ellipsize means the text is currently collapsed. Tapping expands
                	// it to ten lines, and tapping again restores three lines with an ellipsis.
                	if (tv.getEllipsize()!=null){
                		tv.setMaxLines(10);
                		tv.setEllipsize(null);
                	}else{
                		tv.setMaxLines(3);
                		tv.setEllipsize(TextUtils.TruncateAt.END);
                	}
                }
            });

			i+=1;
		}
		
		
			
	}

    /**
     * An item counts as free only when its first price entry has the value 0. An empty price list
     * gives false.
     */
    public boolean isFreeComic(ComicItem ci){
    	boolean isFree=false;
    	if (ci.PriceList.size()>0){
    		if (ci.PriceList.get(0).Value==0) isFree=true;
    	}
    	
    	return isFree;
    }
    
    public void resetScrollView(){

		// Needs the fragment's view to exist, since the scroll view is looked up there and moved
		// back to the top.
		ScrollView sv = (ScrollView) getView().findViewById(R.id.sv_detail);
		sv.scrollTo(0,0);
	}
	

}
