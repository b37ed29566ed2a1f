/*
 * Supplies six slide transitions as shared static TranslateAnimation instances, each moving a view
 * by one full parent width or height. Each accessor sets the 700 ms duration and a fresh
 * accelerate interpolator on its instance, then returns that same object, so callers share one
 * animation rather than receiving copies.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class Animation {

	/**
	 * Duration in milliseconds applied by every accessor, so changing it affects all six
	 * transitions.
	 */
	private static final int SWIPE_ANIMATION_DURATION = 700;

	/**
	 * Starts one parent height below (Y delta 1.0) and ends at the view's resting place.
	 */
	final static android.view.animation.Animation inFromBottom = new TranslateAnimation(
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
	TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

	/**
	 * Moves from rest up by one parent height (Y delta -1.0).
	 */
	final static android.view.animation.Animation outToTop = new TranslateAnimation(
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);

	/**
	 * Starts one parent width to the right (X delta 1) and slides left to rest.
	 */
	final static android.view.animation.Animation inFromLeft = new TranslateAnimation(
	TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
	
	/**
	 * Slides from rest to one parent width to the left (X delta -1).
	 */
	final static android.view.animation.Animation outToRight = new TranslateAnimation(
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f,
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

	/**
	 * Starts one parent width to the left (X delta -1) and slides right to rest.
	 */
	final static android.view.animation.Animation inFromRight = new TranslateAnimation(
	TranslateAnimation.RELATIVE_TO_PARENT, -1f , TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
	
	/**
	 * Slides from rest to one parent width to the right (X delta 1).
	 */
	final static android.view.animation.Animation outToLeft = new TranslateAnimation(
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f,
	TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
	
	/**
	 * The instance is static, so a listener or fill option set by one caller stays for the next.
	 */
	public static android.view.animation.Animation inFromBottomAnimation() {
		inFromBottom.setDuration(SWIPE_ANIMATION_DURATION);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}

	public static android.view.animation.Animation outToTopAnimation() {
		outToTop.setDuration(SWIPE_ANIMATION_DURATION);
		outToTop.setInterpolator(new AccelerateInterpolator());
		return outToTop;
	}
	
	public static android.view.animation.Animation inFromLeftAnimation() {
		inFromLeft.setDuration(SWIPE_ANIMATION_DURATION);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	public static android.view.animation.Animation outToRightAnimation() {
		outToRight.setDuration(SWIPE_ANIMATION_DURATION);
		outToRight.setInterpolator(new AccelerateInterpolator());
		return outToRight;
	}
	
	public static android.view.animation.Animation inFromRightAnimation() {
		inFromRight.setDuration(SWIPE_ANIMATION_DURATION);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static android.view.animation.Animation outToLeftAnimation() {
		outToLeft.setDuration(SWIPE_ANIMATION_DURATION);
		outToLeft.setInterpolator(new AccelerateInterpolator());
		return outToLeft;
	}
}
