/*
 * Full-screen viewer that loads the image named by the "img_url" extra through ImageLoader, then
 * lets the user pan it with one finger and pinch-zoom it with two by editing imageMatrix. onTouch
 * is a small state machine on mode (0 idle, 1 drag, 2 pinch). On each move it rebuilds imageMatrix
 * from savedMatrix, the snapshot taken when the gesture began, and after every event
 * constrainImage clamps the scale and recentres the image or pulls it to the screen edges.
 * ImageLoadListener supplies originalBitmap and minScale, which constrainImage relies on. The zoom
 * buttons in onClick work differently: they resample a new scaled bitmap.
 */
package cn.selbelor.bhrw.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import cn.selbelor.bhrw.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 点击图片显示大图
 */
public class ImageZoomDialog extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	Bitmap originalBitmap;
	ImageView imageView;
	private Button backButton, zoomOutButton, zoomInButton;
	ViewSwitcher viewSwitcher;

	private Bitmap scaledBitmap;
	private ImageLoader imageLoader;
	private DisplayImageOptions cacheHelper;
	
	/**
	 * The live transform on imageView. Building each move from savedMatrix instead of adding to
	 * this matrix keeps move errors from building up over a gesture.
	 */
	Matrix imageMatrix = new Matrix();

	// 保存先前矩阵
	Matrix savedMatrix = new Matrix();
	// 定义开始点
	PointF startPoint = new PointF();
	// 两指中点
	PointF midPoint = new PointF();
	// 两个手指之间的距离
	float oldDist = 1f;

	/**
	 * Cumulative factors for the zoom buttons: zoom-in multiplies by 1.25 and zoom-out by 0.8, so
	 * one of each returns to 1.0.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private int pendingCount = 0;
	int mode = 0;
	/**
	 * Lowest scale allowed while pinching; computeMinScale sets it once the image has loaded.
	 */
	float minScale;
	
	/**
	 * Distance between the first two pointers, so the event must carry at least two; for example
	 * (0,0) and (30,40) give 50.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	DisplayMetrics displayMetrics;

	/**
	 * ImageView缩放移动限制
	 */
	final void constrainImage() {
		// The nine affine matrix entries, read so that the current scale can be checked.
		float[] values = new float[9];
		imageMatrix.getValues(values);
		// Scale limits apply only while pinching. Below minScale the matrix resets to a pure
		// scale, which drops the translation, and the centring code below places the image again.
		// Above 4x the matrix reverts to the snapshot from when the pinch began.
		if (mode == 2) {
			if (values[Matrix.MSCALE_X] < minScale) {
				imageMatrix.setScale(minScale, minScale);
			}
			if (values[Matrix.MSCALE_X] > 4f) {
				imageMatrix.set(savedMatrix);
			}
		}
		float deltaX = 0;
		float deltaY = 0;
		Matrix newMatrix = new Matrix();
		newMatrix.set(imageMatrix);
		// Maps the bitmap's own bounds through the matrix to get the rectangle it actually covers
		// on screen.
		RectF bound = new RectF(0, 0, originalBitmap.getWidth(),
				originalBitmap.getHeight());
		newMatrix.mapRect(bound);
		float height = bound.height();
		float width = bound.width();

		int screenHeight = displayMetrics.heightPixels;
		// An image shorter than the screen is centred: with a screen height of 1920, an image
		// height of 1000 and top 100, deltaY is 460 - 100 = 360. A taller image has a gap at the
		// top closed, or its bottom pulled to the ImageView's height.
		if (height < screenHeight) {
			deltaY = (screenHeight - height) / 2 - bound.top;
		} else if (bound.top > 0) {
			deltaY = -bound.top;
		} else if (bound.bottom < screenHeight) {
			deltaY = imageView.getHeight() - bound.bottom;
		}
		int screenWidth = displayMetrics.widthPixels;
		// Same rule across the width: a narrower image is centred, and a wider one has a gap at
		// the left or right closed.
		if (width < screenWidth) {
			deltaX = (screenWidth - width) / 2 - bound.left;
		} else if (bound.left > 0) {
			deltaX = -bound.left;
		} else if (bound.right < screenWidth) {
			deltaX = screenWidth - bound.right;
		}
		imageMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 图片宽于屏幕时按屏幕宽度缩小，并记录最小缩放比例
	 */
	void computeMinScale() {
		// An image as wide as the screen or wider is shrunk to fit. For example, 2160 px on a 1080
		// px screen gives 0.5. A narrower image stays at 1.0 and is not scaled.
		if (originalBitmap.getWidth() >= displayMetrics.widthPixels) {
			minScale = (float) displayMetrics.widthPixels / originalBitmap.getWidth();
		} else {
			minScale = 1.0f;
		}
		if (minScale < 1.0) {
			imageMatrix.postScale(minScale, minScale);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == zoomInButton) {
			// Each tap resamples from originalBitmap with the cumulative factor, so repeated
			// zooming never resamples an already resampled copy. Any Exception is swallowed, which
			// leaves the previous image shown even though scaleX and scaleY have already grown.
			try {
				int w = originalBitmap.getWidth();
				int h = originalBitmap.getHeight();
				scaleX *= 1.25;
				scaleY *= 1.25;

				Matrix mtx = new Matrix();
				mtx.postScale(scaleX, scaleY);

				scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h,
						mtx, true);
				imageView.setImageBitmap(scaledBitmap);
			} catch (Exception e) {
			}
			return;
		} else if (view == zoomOutButton) {
			int w = originalBitmap.getWidth();
			int h = originalBitmap.getHeight();
			scaleX *= 0.8;
			scaleY *= 0.8;

			Matrix mtx = new Matrix();
			mtx.postScale(scaleX, scaleY);

			scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, mtx,
					true);
			imageView.setImageBitmap(scaledBitmap);

			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagezoombutton);
		// Screen pixel sizes are read once here; constrainImage measures against them.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		cacheHelper = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();
		imageView = (ImageView) findViewById(R.id.activity_imagezoombutton_image);
		imageView.setOnTouchListener(this);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.activity_imagezoombutton_viewswitcher);
		backButton = (Button) findViewById(R.id.decryptor_back);
		backButton.setOnClickListener(new BackClickListener(this));
		String url = getIntent().getStringExtra("img_url");
		// Loading is asynchronous, and ImageLoadListener receives the bitmap when it is ready.
		imageLoader.loadImage(url, new ImageLoadListener(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
		// whichever finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指按下
		case MotionEvent.ACTION_DOWN:
			// 此时的矩阵
			savedMatrix.set(imageMatrix);
			// 设置初始点位置
			startPoint.set(event.getX(), event.getY());
			mode = 1;
			break;
		// 手指抬起
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, and the finger still down does not drag until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		// 设置多点触摸
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only when the fingers are more than 10 px apart, which keeps the
			// later newDist / oldDist ratio away from a near-zero divisor. The snapshot and the
			// midpoint stay fixed for the whole pinch.
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(imageMatrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mode = 2;
			}
			break;
		// 若为DRAG拖拽模式
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				/*
				 * 绘制手指拖动的图片
				 */
				// 设置位图不变
				imageMatrix.set(savedMatrix);
				// 设置拖动的距离
				imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
			} else if (mode == 2) { // 缩放模式
				/*
				 * 平移 + 缩放
				 */
				float newDist = spacing(event);
				// 两指距离大于10时才缩放
				if (newDist > 10f) {
					imageMatrix.set(savedMatrix);
					// For example, fingers that started 200 px apart and are now 300 px apart
					// scale the snapshot by 1.5 around the midpoint.
					float scale = newDist / oldDist;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		view.setImageMatrix(imageMatrix);
		constrainImage();
		// Returning true consumes every event, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	/** The back button closes the picture. */
	static class BackClickListener implements View.OnClickListener {
		private final ImageZoomDialog dialog;

		BackClickListener(ImageZoomDialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.finish();
		}
	}

	/** Shows the loaded picture, fitted to the screen width, in place of the progress view. */
	static class ImageLoadListener extends SimpleImageLoadingListener {
		private final ImageZoomDialog dialog;

		ImageLoadListener(ImageZoomDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Order matters: computeMinScale reads originalBitmap, and constrainImage reads both
			// originalBitmap and the shrunken matrix before that matrix reaches the view.
			dialog.originalBitmap = loadedImage;
			dialog.imageView.setImageBitmap(loadedImage);
			dialog.computeMinScale();
			dialog.constrainImage();
			dialog.imageView.setImageMatrix(dialog.imageMatrix);
			// Child 1 of the ViewSwitcher replaces child 0 once the image is ready.
			dialog.viewSwitcher.setDisplayedChild(1);
		}
	}
}
