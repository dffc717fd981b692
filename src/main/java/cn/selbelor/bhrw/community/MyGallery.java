/*
 * A Gallery for pages of ZoomImageView, which pans a zoomed picture before paging. While the
 * picture is larger than the screen, horizontal drags move it until an edge is reached, then move
 * the Gallery. When the finger lifts, a vertical gap above or below the picture is eased away. A
 * double tap toggles zoom and two fingers scale the picture. Screen sizes come from
 * ShowImageActivity's static fields.
 */
package cn.selbelor.bhrw.community;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	ZoomImageView currentImage;
	private GestureDetector gestureDetector;
	
	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor sets up the double-tap detector and the pinch listener.
		gestureDetector = new GestureDetector(new GalleryGestureListener(this, (byte) 0));
		setOnTouchListener(new GalleryTouchListener(this));
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			View view = this.getSelectedView();

		// Any other view scrolls the gallery normally.
		if (view instanceof ZoomImageView) {
			currentImage = (ZoomImageView) this.getSelectedView();
			float[] f = new float[9];
			currentImage.getImageMatrix().getValues(f);
			float bw = currentImage.getScale() * currentImage.getImageWidth();
			float bh = currentImage.getScale() * currentImage.getImageHeight();
			// A picture whose scaled size fits the screen both ways only pages. Example: scale 2
			// times width 400 is 800, above a 720 screen, so it pans.
			if (((int)(bw) <= ShowImageActivity.screenWidth)
					&& ((int)(bh) <= ShowImageActivity.screenHeight)) {
				super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				// 判断图片左右是否到达边界
				float right = bw + f[2];

				Rect rect = new Rect();
				currentImage.getGlobalVisibleRect(rect);

				// distanceX > 0 moves toward the next page. The gallery scrolls if the page is
				// already part-way off or the picture's right edge is inside the screen; otherwise
				// the picture pans.
				if (distanceX > 0) {
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (right < ShowImageActivity.screenWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						currentImage.postTranslate(-distanceX, -distanceY);
					}
				} else if (distanceX < 0) {
					// Mirror case: the gallery scrolls if the page's right is short of the screen
					// or the picture's left edge (f[2]) is past 0.
					if (rect.right < ShowImageActivity.screenWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (f[2] > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						currentImage.postTranslate(-distanceX, -distanceY);
					}
				} 
			}
		}else{
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector so it can see double taps.
		gestureDetector.onTouchEvent(event);  
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = this.getSelectedView();

			if (view instanceof ZoomImageView) {
				currentImage = (ZoomImageView) this.getSelectedView();
				float bw = currentImage.getScale() * currentImage.getImageWidth();
				float bh = currentImage.getScale() * currentImage.getImageHeight();
				if (((int)(bw) <= ShowImageActivity.screenWidth)
						&& ((int)(bh) <= ShowImageActivity.screenHeight)) {
					// 图片未超出屏幕，无需调整
				} else {
					// 判断图片上下是否到达边界
					float[] f = new float[9];
					currentImage.getImageMatrix().getValues(f);
					float top = f[5];

					float bottom = bh + top;

					// top > 0 is a gap above the picture, so it moves up by that gap over 200 ms.
					// Example: height 1600 at top -1000 ends at 600, so on a 1280 screen it moves
					// down 680.
					if (top > 0) {
						currentImage.smoothTranslateY(-top, 200);
					}
					Log.i("manga", "bottom:" + bottom);
					if (bottom < ShowImageActivity.screenHeight) {
						currentImage.smoothTranslateY(
								ShowImageActivity.screenHeight - bottom, 200);
					}
				}
			}
			
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/** A double tap zooms the picture in, or back to its fitted size. */
	static class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final MyGallery gallery;

		GalleryGestureListener(MyGallery gallery, byte unused) {
			this.gallery = gallery;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A scale above 1 goes back to 1, otherwise to 2, centred on the tap.
			if (gallery.getSelectedView() instanceof ZoomImageView) {
				ZoomImageView image = (ZoomImageView) gallery.getSelectedView();
				image.zoomTo(image.getScale() > 1 ? 1 : 2, e.getX(), e.getY());
			}
			return true;
		}
	}

	/** Two fingers spread or pinch the picture. */
	static class GalleryTouchListener implements View.OnTouchListener {
		private final MyGallery gallery;
		private float startDistance;
		private float startScale;

		GalleryTouchListener(MyGallery gallery) {
			this.gallery = gallery;
		}

		/**
		 * Single touches are passed on. The second finger down stores the distance and scale;
		 * moves scale by the ratio about the view centre. Example: 200 px at scale 1 spread to 300
		 * gives 1.5. The startDistance check avoids dividing by 0 before that.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getPointerCount() < 2 || !(gallery.getSelectedView() instanceof ZoomImageView)) {
				return false;
			}
			gallery.currentImage = (ZoomImageView) gallery.getSelectedView();
			float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
				startDistance = distance;
				startScale = gallery.currentImage.getScale();
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDistance > 0) {
				gallery.currentImage.zoomTo(startScale * distance / startDistance,
						gallery.currentImage.getWidth() / 2f, gallery.currentImage.getHeight() / 2f);
			}
			return false;
		}
	}
}
