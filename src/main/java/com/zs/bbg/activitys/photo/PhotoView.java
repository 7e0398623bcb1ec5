/*
 * Draws the image through a combined matrix. baseMatrix fits the drawable centred in the view,
 * suppMatrix holds the user's pinch, drag and double-tap changes, and drawMatrix is their product.
 * Every change goes through applyMatrix, which shifts suppMatrix so the image fills or is centred
 * in each direction before it is applied. Changing the drawable or the view size rebuilds the base
 * and clears the user's changes.
 */
package com.zs.bbg.activitys.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、拖动、双击放大/还原。图片先按控件大小居中适配，缩放在1到3倍之间；
 * 拖到左右边缘后把滑动交给外层的ViewPager翻页。
 */
public class PhotoView extends ImageView {
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final Matrix baseMatrix = new Matrix(); // 居中适配
	private final Matrix suppMatrix = new Matrix(); // 用户的缩放和拖动
	/**
	 * A scratch matrix reused by getDisplayRect and applyMatrix, always set to base followed by
	 * the user transform.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * A reused buffer for reading matrix values without allocating each time.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Limits the step so the zoom stays between 1 and 3. For example, at scale
						// 2.5 a factor of 1.5 is cut to 3/2.5 = 1.2.
						float factor = Math.max(MIN_SCALE / scale,
								Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
						suppMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Drags are ignored while a pinch is in progress.
						if (scaleDetector.isInProgress()) {
							return false;
						}
						// The distances are the previous position minus the current one, so they
						// are negated to follow the finger.
						suppMatrix.postTranslate(-distanceX, -distanceY);
						applyMatrix();
						RectF rect = getDisplayRect();
						// When dragging right with the left edge already visible, or left with the
						// right edge visible, the parent may intercept again, so the pager can
						// turn the page.
						if (rect != null && getParent() != null
								&& ((distanceX < 0 && rect.left >= 0)
										|| (distanceX > 0 && rect.right <= getWidth()))) {
							getParent().requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Any zoom above fit resets to fit. Otherwise the image zooms to twice its
						// size around the tap point.
						if (getScale() > MIN_SCALE) {
							suppMatrix.reset();
						} else {
							suppMatrix.postScale(MID_SCALE, MID_SCALE, e.getX(), e.getY());
						}
						applyMatrix();
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no drawable, touches are not consumed.
		if (getDrawable() == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Each gesture starts by blocking the parent from intercepting. Only the edge case in
			// onScroll lets it take over again.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		// Before layout the width is 0. onSizeChanged calls this again once the view has a size.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// Clearing the user transform makes a new image or size start fitted.
		suppMatrix.reset();
		applyMatrix();
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Only the X scale of suppMatrix is read, which is the zoom relative to the fitted size,
		// the value the 1 to 3 limits apply to.
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		drawMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * 把图片限制在控件内（比控件小的方向居中），然后应用矩阵
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// An image narrower than the view is centred. For example, with a view 1080 wide and
			// an image 800 wide at left 100, dx = 140 - 100 = 40.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// An image wider than the view gets any gap at its left or right edge closed.
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}
}
