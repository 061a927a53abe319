package com.galbevex.space.write.on.pictures;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture follows a one-finger drag and a two-finger pinch. The listener hears
 * of each move.
 */
public class TouchImageView extends ImageView {
	public interface OnTouchImageViewListener {
		void onMove();
	}

	Matrix matrix = new Matrix();
	float lastX, lastY;
	OnTouchImageViewListener listener;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						moved();
						return true;
					}
				});
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// A pinch is scaled by the detector alone.
			if (event.getPointerCount() == 1) {
				matrix.postTranslate(x - lastX, y - lastY);
				moved();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left may be the other one: the next move starts where it is.
			int left = event.getActionIndex() == 0 ? 1 : 0;
			x = event.getX(left);
			y = event.getY(left);
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	void moved() {
		setImageMatrix(matrix);
		if (listener != null) {
			listener.onMove();
		}
	}
}
