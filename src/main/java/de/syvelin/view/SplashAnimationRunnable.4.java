package de.syvelin.view;

import android.graphics.drawable.AnimationDrawable;

class SplashAnimationRunnable implements Runnable {
    final FragmentStoreSupport.StoreDetailFragment fragment;
    SplashAnimationRunnable(FragmentStoreSupport.StoreDetailFragment fragment) {
    	this.fragment = fragment;
    }
		@Override
		public void run() {
				// Get the progress drawable, which is an AnimationDrawable object.
				AnimationDrawable frameAnimation =
						(AnimationDrawable) fragment.pb_splash.getProgressDrawable();

				// Start the animation.
				frameAnimation.start();
		}

}
