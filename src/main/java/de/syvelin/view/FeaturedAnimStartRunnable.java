/*
 * Starts the featured-image animation, and on any exception either reschedules itself through
 * fragment.setAnimPostDelayed or gives up and shows a static image. The retry budget,
 * fragment.Attempts, is shared state on the fragment.
 */
package de.syvelin.view;

import android.app.Activity;

import de.syvelin.inapppurchase.R;

class FeaturedAnimStartRunnable implements Runnable {

    final FragmentStoreSupport.StoreViewFragment fragment;
    private final Activity activity;

    FeaturedAnimStartRunnable(FragmentStoreSupport.StoreViewFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            fragment.animFeatured.start();
        } catch (Exception e) {
            // With Attempts at 2, two failures each reschedule and count down to 0, and the third
            // failure resets the budget to 10 and shows the fallback drawable.
            if (fragment.Attempts > 0) {
                fragment.setAnimPostDelayed(activity);
                fragment.Attempts--;
            } else {
                fragment.Attempts = 10;
                fragment.iv_featured.setImageResource(R.drawable.featured);
            }
        }
    }
}
