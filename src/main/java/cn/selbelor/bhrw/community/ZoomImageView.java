package cn.selbelor.bhrw.community;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A picture fitted into the view that can be zoomed and moved. getScale is the zoom over the
 * fitted size, getImageWidth/Height the fitted size; the image matrix holds both.
 */
public class ZoomImageView extends ImageView {
	private final Matrix fit = new Matrix();
	private final Matrix zoom = new Matrix();
	private float imageWidth;
	private float imageHeight;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitImage();
		}
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		imageWidth = d.getIntrinsicWidth() * s;
		imageHeight = d.getIntrinsicHeight() * s;
		fit.setScale(s, s);
		fit.postTranslate((getWidth() - imageWidth) / 2, (getHeight() - imageHeight) / 2);
		zoom.reset();
		show();
	}

	private void show() {
		Matrix m = new Matrix(fit);
		m.postConcat(zoom);
		setImageMatrix(m);
	}

	public float getScale() {
		float[] v = new float[9];
		zoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public float getImageHeight() {
		return imageHeight;
	}

	public void postTranslate(float dx, float dy) {
		zoom.postTranslate(dx, dy);
		show();
	}

	/** Zooms to scale about (x, y); at 1 or less the picture is fitted again. */
	public void zoomTo(float scale, float x, float y) {
		if (scale <= 1) {
			zoom.reset();
		} else {
			zoom.postScale(scale / getScale(), scale / getScale(), x, y);
		}
		show();
	}

	/** Moves the picture dy down over ms milliseconds. */
	public void smoothTranslateY(final float dy, int ms) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, dy).setDuration(ms);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private float done;

			public void onAnimationUpdate(ValueAnimator animation) {
				float now = (Float) animation.getAnimatedValue();
				postTranslate(0, now - done);
				done = now;
			}
		});
		animator.start();
	}
}
