/*
 * Wraps a GestureDetector that calls back into this listener, so the owning activity must pass its
 * touch events to onTouchEvent. A fling that qualifies then reaches SimpleGestureListener.onSwipe.
 */
package com.torrirex.admin.simplemap;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/*
 * Turns a horizontal fling into onSwipe(SWIPE_LEFT) or onSwipe(SWIPE_RIGHT)
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener
{
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	public interface SimpleGestureListener {
		void onSwipe(int direction);
	}

	private GestureDetector detector;
	private SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float distanceX = e2.getX() - e1.getX();
		// A fling counts only if it moves farther across than down, covers over 100 pixels across
		// and goes faster than 100 pixels per second. For example, x 50 to x 600 gives distanceX
		// 550, so SWIPE_RIGHT.
		if (Math.abs(distanceX) > Math.abs(e2.getY() - e1.getY())
				&& Math.abs(distanceX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
			listener.onSwipe(distanceX < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
			return true;
		}
		return false;
	}
}
