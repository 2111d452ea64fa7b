package com.torrirex.admin.simplemap;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/*
 * Turns a horizontal fling into onSwipe(3) for a swipe left and onSwipe(4) for a swipe right
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener
{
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
		if (Math.abs(distanceX) > Math.abs(e2.getY() - e1.getY())
				&& Math.abs(distanceX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
			listener.onSwipe(distanceX < 0 ? 3 : 4);
			return true;
		}
		return false;
	}
}
