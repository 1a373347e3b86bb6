package de.syvelin.view;

import android.graphics.drawable.AnimationDrawable;

/**
 * Starts the splash bar's frame animation. The progress drawable must be an AnimationDrawable, or
 * the cast throws.
 */
class SplashAnimationRunnable implements Runnable {

		private final FragmentShelfSupport.BookShelfDetailFragment fragment;

		SplashAnimationRunnable(FragmentShelfSupport.BookShelfDetailFragment fragment) {
			this.fragment = fragment;
		}

	    public void run() {
		  	AnimationDrawable frameAnimation = (AnimationDrawable) fragment.pb_splash.getProgressDrawable();
		  
		//      Start the animation when it's needed.
		  	frameAnimation.start();
		
		}
	}
