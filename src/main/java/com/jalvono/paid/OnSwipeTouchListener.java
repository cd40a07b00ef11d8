/*
 * Feeds every touch event to a GestureDetector and turns a fling that is mostly horizontal, long
 * enough and fast enough into a call to onSwipeLeft or onSwipeRight. Subclasses override those two
 * hooks.
 */
package com.jalvono.paid;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that tells a horizontal fling as a swipe left or right.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	/**
	 * Both thresholds are in raw pixels (and pixels per second), not dp.
	 */
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// For example, dx = -150, dy = 40 and velocityX = -800 pass all three tests and
				// call onSwipeLeft.
				if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
					if (dx > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
					// Returning true consumes the fling; flings that fail the tests return false.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns whether the detector consumed the event.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Empty by default; subclasses override these.
	 */
	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}
}
