/*
 * Builds the frames of the featured-items animation on a background thread, then sets the result
 * on the fragment's featured ImageView on the UI thread. For each featured catalog entry, a
 * caption bar is rendered into a bitmap and cached through FileHandler if none is stored yet. Two
 * images per entry are then loaded, selected by a boolean flag on FileHandler.getFeaturedFromSD,
 * and stacked into a LayerDrawable. That drawable is appended to fragment.bim, which
 * fragment.createAnimationDrawable turns into fragment.animFeatured. Depending on MarketIDSuffix,
 * the featured list is rebuilt, the caption format changes, and the base layer may come from a
 * bundled resource.
 */
package de.syvelin.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicItem;
import de.syvelin.shark.lib.FileHandler;

import java.util.ArrayList;

class FeaturedImageThread extends Thread {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final Activity activity;

    FeaturedImageThread(FragmentStoreSupport.StoreViewFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // A single options object serves every decode in this run, so a sample size set later
            // for one entry also applies to every decode after it.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Purgeable bitmaps let the system reclaim decoded pixel memory under pressure, which
            // matters when many full-width frames are held at once.
            opts.inPurgeable = true;

            // All building is skipped once an animation exists, so running the thread again only
            // reapplies the existing animation on the UI thread.
            if (fragment.animFeatured == null) {
                CatalogItem featuredCat = fragment.application.getFeaturedProductCatalogItem();

                // When featured_cis is already set, no frames are added, and the animation is
                // built from whatever bim already holds.
                if (fragment.featured_cis == null) {

                    if (featuredCat != null) {
                        fragment.featured_cis = featuredCat.getProductList();
                        // For this suffix, the featured list becomes the catalog item with the
                        // fixed ID, if one is found, followed by a synthetic entry with ID 0 and a
                        // fixed title. The list is stored back as the featured catalog, so later
                        // lookups see it; if no item matches, the list holds only the synthetic
                        // entry.
                        if (fragment.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead")) {
                            ArrayList<ComicItem> twdf = new ArrayList<ComicItem>();
                            for (ComicItem ci : fragment.application.getProductCatalogItem().getProductList()) {
                                if (ci.ID == 419) {
                                    twdf.add(ci);
                                    break;
                                }
                            }
                            ComicItem ci = new ComicItem();
                            ci.ID = 0;
                            ci.Title = "Mehr Comics bei MAD DOG COMICS";
                            twdf.add(ci);

                            fragment.featured_cis = twdf;

                            CatalogItem ftmp = new CatalogItem();
                            ftmp.setProductList(twdf);
                            fragment.application.setFeaturedProductCatalogItem(ftmp);
                        }
                        // The same rebuild runs for a second suffix with a different fixed ID;
                        // since one suffix string can equal only one of the two values, at most
                        // one of these blocks runs.
                        if (fragment.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                            ArrayList<ComicItem> twdf = new ArrayList<ComicItem>();
                            for (ComicItem ci : fragment.application.getProductCatalogItem().getProductList()) {
                                if (ci.ID == 364) {
                                    twdf.add(ci);
                                    break;
                                }
                            }
                            ComicItem ci = new ComicItem();
                            ci.ID = 0;
                            ci.Title = "Mehr Comics bei MAD DOG COMICS";
                            twdf.add(ci);

                            fragment.featured_cis = twdf;

                            CatalogItem ftmp = new CatalogItem();
                            ftmp.setProductList(twdf);
                            fragment.application.setFeaturedProductCatalogItem(ftmp);
                        }
                        // cache rendered featured images on SD
                        for (ComicItem ci : fragment.featured_cis) {

                            // The cache is keyed by ci.ID alone, so synthetic ID-0 entries share
                            // one cached image.
                            if (!FileHandler.isFeaturedonSD(fragment.getActivity(), ci.ID)) {

                                RelativeLayout rl = new RelativeLayout(activity);
                                // The caption bitmap gets a fixed size of 720 by 270 pixels,
                                // independent of the screen.
                                rl.setLayoutParams(new RelativeLayout.LayoutParams(720, 270));

                                TextView tv = new TextView(activity);
                                tv.setTextSize(20.0f);
                                tv.setTextColor(Color.WHITE);
                                StringBuilder sb = new StringBuilder();

                                // Listed suffixes show "Serie - Title" in bold and a further
                                // suffix shows only the title; any other suffix leaves sb empty,
                                // which produces a caption bar with no text.
                                if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.ehapa") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.syvelin") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                                    sb.append("<b>" + ci.Serie + " - " + ci.Title + "</b>");
                                } else if (fragment.getString(R.string.MarketIDSuffix).equals("de.mosaik")) {
                                    sb.append("<b>" + ci.Title + "</b>");
                                }

                                tv.setText(Html.fromHtml(sb.toString()));

                                // The caption is centred for the first suffix group; for the other
                                // suffix it is left-aligned with a 10 px left inset.
                                if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.ehapa") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.syvelin") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead") ||
                                        fragment.getString(R.string.MarketIDSuffix).equals("de.starwars")) {
                                    tv.setGravity(Gravity.CENTER);
                                } else if (fragment.getString(R.string.MarketIDSuffix).equals("de.mosaik")) {
                                    tv.setGravity(Gravity.LEFT);
                                    tv.setPadding(10, 0, 0, 0);
                                }

                                tv.setBackgroundColor(fragment.getResources().getColor(R.color.osd_back));
                                // The caption spans the full width and sits at the bottom edge of
                                // the 270 px layout.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.addRule(RelativeLayout.ALIGN_RIGHT);
                                params.addRule(RelativeLayout.ALIGN_LEFT);
                                tv.setLayoutParams(params);
                                rl.addView(tv);

                                // lay out off-screen so the view can be drawn into a bitmap
                                rl.measure(View.MeasureSpec.makeMeasureSpec(rl.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rl.getLayoutParams().height, View.MeasureSpec.EXACTLY));
                                rl.layout(0, 0, rl.getMeasuredWidth(), rl.getMeasuredHeight());
                                Bitmap b = null;
                                try {
                                    // ARGB_4444 takes half the memory of ARGB_8888. If memory runs
                                    // out, b stays null, nothing is cached, and the fallback
                                    // decodes below take over.
                                    b = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_4444);
                                    Canvas c = new Canvas(b);
                                    rl.draw(c);
                                } catch (OutOfMemoryError ignored) {
                                }

                                if (b != null) {
                                    FileHandler.putFeaturedtoSD(fragment.getActivity(), ci.ID, b);
                                }
                            }

                            Drawable[] layers = new Drawable[2];

                            // The base layer is loaded with flag false and the overlay with flag
                            // true; the overlay is drawn on top.
                            layers[0] = FileHandler.getFeaturedFromSD(fragment.getActivity(), ci.ID, false);

                            // For these two suffixes, every real entry (ID not 0) gets a fixed
                            // bundled image as its base layer in place of the cached one.
                            if ((fragment.getString(R.string.MarketIDSuffix).equals("de.thewalkingdead") ||
                                    fragment.getString(R.string.MarketIDSuffix).equals("de.starwars")) && ci.ID != 0) {
                                layers[0] = new BitmapDrawable(fragment.getResources(), BitmapFactory.decodeResource(fragment.getResources(), R.drawable.maddog_featured3, opts));
                            }

                            // When no base image is available, a collection is requested before
                            // decoding the bundled fallback at inSampleSize 2, which halves width
                            // and height (a quarter of the pixels). Because opts is shared, that
                            // setting stays in force for every later decode.
                            if (layers[0] == null) {
                                System.gc();
                                opts.inSampleSize = 2;
                                layers[0] = new BitmapDrawable(fragment.getResources(), BitmapFactory.decodeResource(fragment.getResources(), R.drawable.featured, opts));
                            }

                            layers[1] = FileHandler.getFeaturedFromSD(fragment.getActivity(), ci.ID, true);

                            // The same fallback is used when no overlay image could be loaded.
                            if (layers[1] == null) {
                                System.gc();
                                layers[1] = new BitmapDrawable(fragment.getResources(), BitmapFactory.decodeResource(fragment.getResources(), R.drawable.featured, opts));
                            }

                            LayerDrawable layerDrawable = new LayerDrawable(layers);

                            // Each featured entry adds one frame, in featured_cis order.
                            fragment.bim.add(layerDrawable);
                        }
                    } else {
                        Drawable d = fragment.getResources().getDrawable(R.drawable.featured);
                        fragment.bim.add(d);
                    }
                }
                // This also runs when featured_cis was already set, so the animation may be
                // rebuilt from frames added by an earlier run.
                fragment.animFeatured = fragment.createAnimationDrawable(fragment.bim);

            }
            // View changes must happen on the UI thread, so only the assignment of the finished
            // drawable is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.iv_featured.setImageDrawable(fragment.animFeatured);

                }
            });
        } catch (IllegalStateException e) {
            System.out.println("NERV");
        }
    }
}
