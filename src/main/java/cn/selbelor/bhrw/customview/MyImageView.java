/*
 * An ImageView that shrinks its picture while it is pressed and brings it back on release, unless
 * a drag cleared the press first. onTouchEvent posts message 0 on ACTION_DOWN and message 6 on
 * ACTION_UP or ACTION_CANCEL to ImageHandler. The handler calls applyScale, which post-scales the
 * shared matrix about the content centre that onLayout computed, then installs it. onDraw
 * stretches the attribute bitmap to the padded content size once and draws it through that same
 * matrix.
 */
package cn.selbelor.bhrw.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import cn.selbelor.bhrw.app.R;

@SuppressLint("ClickableViewAccessibility")
public class MyImageView extends ImageView implements OnScrollListener {

	private GestureDetector gestureDetector;
	private int centerY, centerX;
	private Bitmap bitmap;
	boolean pressed = false;
	/*滚动标志 */
	private int scrollFlag = 0;
	/*滚动标志 */
	private int state = 0;
	private float scale;
	private float downX = 0;
	private float downY = 0;
	private Bitmap scaledBitmap;
	private int contentWidth, contentHeight;
	public MyImageView(Context context) {
		this(context, null);
	}

	/**
	 * Reads two styled attributes by index: 1 is a drawable resource decoded into bitmap, and 0 is
	 * the text. The field initializers ran inside the three-argument constructor called first, so
	 * the text set here is not overwritten. The gesture detector is created only here, and the
	 * one-argument constructor reaches it through this one.
	 */
	public MyImageView(final Context context, AttributeSet Attrs) {
		this(context, Attrs, 0);
		if (null != Attrs) {
			TypedArray typedArray = getContext().obtainStyledAttributes(Attrs,
					R.styleable.MyImageView);
			int resourceId = typedArray.getResourceId(1, -1);
			if (resourceId != -1) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						resourceId);
			}
			text = typedArray.getString(0);
		}
		gestureDetector = new GestureDetector(new ImageGestureListener(this));
	}

	public MyImageView(final Context context, AttributeSet Attrs, int defStyle) {
		super(context, Attrs, defStyle);
	}

	/* 只清除按下状态，参数不使用 */
	static void clearPressed(MyImageView view, boolean value) {
		// Called by ImageGestureListener when a drag begins, so the later ACTION_UP or
		// ACTION_CANCEL posts no restore message 6.
		view.pressed = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 180×180 content box and a 90×60 bitmap give scaleW 2.0 and scaleH 3.0, so the
		// picture fills the box without keeping its aspect ratio.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleW = (float) contentWidth / width;
		float scaleH = (float) contentHeight / height;
		if (scaledBitmap == null) {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH);
			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		}
		// This is the field matrix, because the local one exists only inside the block above, so
		// the press scaling from applyScale also moves this drawing.
		canvas.drawBitmap(scaledBitmap, matrix, null);
		super.onDraw(canvas);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			centerX = contentWidth / 2;
			centerY = contentHeight / 2;
		}
	}

	boolean scaleEnabled = true;
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("test", "滚动条状态" + firstVisibleItem);
		
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("test", "滚动条状态" + scrollState);
	}



	float maxScale = 0.8f;
	Matrix matrix = new Matrix();
	private boolean scrolling = false;
	ImageViewCallback callback;

	/**
	 * Each call post-multiplies the matrix, so the factors accumulate. scale starts at 0, so the
	 * first press always applies. A press applies 0.8 and the release applies 1/0.8 = 1.25, and
	 * 0.8 × 1.25 = 1.0 restores the picture. A factor equal to the last one applied is skipped, so
	 * two presses in a row do not shrink twice.
	 */
	final synchronized void applyScale(Matrix matrix, float scal) {
		if (scale != scal) {
			scale = scal;
			matrix.postScale(scal, scal, centerX, centerY);
			setImageMatrix(matrix);
		}
		/*屏幕滚动对中侦听 */
		if(state==1){
			// ACTION_UP sets state to 1 before posting message 6, so the release's applyScale is
			// the call that sends this message and resets state. ImageHandler acts on 0 and 6
			// only.
			handler.sendEmptyMessage(7);
			state=0;
		}
	}

	/*
	 * 处理点击事件信息
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			/*间隔触发运行 */
			handler.sendEmptyMessage(0);
			pressed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pressed) {
				/*取消触发运行 */
				handler.sendEmptyMessage(6);
				pressed = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			/*滚动及对中机制 */
			state=1;
			scrollFlag = 0;
			if (pressed) {
				/*弹起 */
				handler.sendEmptyMessage(6);
				pressed = false;
			}
			break;
		}
		Log.d("test", "getAction" + event.getAction());
		gestureDetector.onTouchEvent(event);
		return true;
	}

	String text = "";

	Handler handler = new ImageHandler(this);

	/** What the view tells when it is clicked. */
	interface ImageViewCallback {
	}

	/** A scroll that starts on the view is no press. */
	static class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final MyImageView view;

		ImageGestureListener(MyImageView view) {
			this.view = view;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			clearPressed(view, false);
			return false;
		}
	}

	/** Message 0 (press) shrinks the picture to maxScale, 6 (release) brings it back. */
	static class ImageHandler extends Handler {
		private final MyImageView view;

		ImageHandler(MyImageView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				view.applyScale(view.matrix, view.maxScale);
			else if (msg.what == 6)
				view.applyScale(view.matrix, 1f / view.maxScale);
		}
	}
}
