/*
 * Starts the frame animation used as the splash progress bar's drawable, which must be an
 * AnimationDrawable or the cast fails.
 */
package de.syvelin.view;

import android.graphics.drawable.AnimationDrawable;

//Starts the animation of the splash progress bar

class SplashAnimationRunnable implements Runnable {
	
		final FragmentShelfSupport.BookShelfDetailFragment fragment;
	
		SplashAnimationRunnable(FragmentShelfSupport.BookShelfDetailFragment fragment) {
			this.fragment = fragment;
		}
		
		public void run() {
			AnimationDrawable frameAnimation = (AnimationDrawable) fragment.pb_splash.getProgressDrawable();
			frameAnimation.start();
		}

}
