/*
 * Starts the frame animation used as the progress drawable of a detail fragment's pb_splash bar.
 * The shelf and store constructors only pick which fragment's bar is used, and a non-null
 * storeFragment selects the store one.
 */
package de.syvelin.view;

import android.graphics.drawable.AnimationDrawable;

class SplashAnimationRunnable implements Runnable {

		private final FragmentShelfSupport.BookShelfDetailFragment fragment;

		SplashAnimationRunnable(FragmentShelfSupport.BookShelfDetailFragment fragment) {
			this.fragment = fragment;
		}

		private FragmentStoreSupport.StoreDetailFragment storeFragment;

		SplashAnimationRunnable(FragmentStoreSupport.StoreDetailFragment fragment) {
			this.fragment = null;
			storeFragment = fragment;
		}

	    public void run() {
			if (storeFragment != null) { run(storeFragment); return; }
		  	// The cast requires pb_splash's progress drawable to be an AnimationDrawable.
		  	AnimationDrawable frameAnimation = (AnimationDrawable) fragment.pb_splash.getProgressDrawable();
		  
		//      Start the animation when it's needed.
		  	frameAnimation.start();
		
		}
	
    private void run(FragmentStoreSupport.StoreDetailFragment fragment) {
        AnimationDrawable frameAnimation = (AnimationDrawable) fragment.pb_splash.getProgressDrawable();
        frameAnimation.start();
    }
}
