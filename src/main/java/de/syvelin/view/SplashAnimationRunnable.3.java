/*
 * Starts the frame animation that is the progress drawable of the detail fragment's splash
 * progress bar. The cast throws ClassCastException unless that drawable is an AnimationDrawable.
 */
package de.syvelin.view;

import android.graphics.drawable.AnimationDrawable;

class SplashAnimationRunnable implements Runnable {

    SplashAnimationRunnable(FragmentStoreSupport.StoreDetailFragment fragment) {
        this.fragment = fragment;
    }

    final FragmentStoreSupport.StoreDetailFragment fragment;

    @Override
    public void run() {
        AnimationDrawable frameAnimation = (AnimationDrawable) fragment.pb_splash.getProgressDrawable();
        frameAnimation.start();
    }
}
