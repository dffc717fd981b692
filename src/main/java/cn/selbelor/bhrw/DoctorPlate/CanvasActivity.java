/*
 * Lets the user draw red strokes over a picture and keeps the result in memory. onCreate reads the
 * file named by the "path" extra and decodes it scaled down toward the screen size. It copies the
 * picture into the blank bitmap drawBitmap, which canvas wraps and the ImageView shows. onTouch
 * then draws each finger movement onto canvas and redraws the view. The strokes stay only in
 * drawBitmap until saveBitmap writes a given bitmap over the same path.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CanvasActivity extends BaseActivity implements View.OnTouchListener{

	private Paint paint;  
    private Canvas canvas;  
    private Bitmap sourceBitmap;  
    Bitmap drawBitmap;
    
	/**
	 * The previous touch point: each segment starts here, and the point moves forward after every
	 * segment drawn.
	 */
	private float downX = 0.0f;
	private float downY = 0.0f;
	private float lastX = 0.0f;
	private float lastY = 0.0f;

    private ImageView imageView;      
    private int screenWidth,screenHeight;
    private String imagePath;
    
    
    /**
     * Overwrites imagePath with a JPEG at quality 90. Exceptions are only printed; if the file
     * cannot be opened, nothing is written.
     */
    public final void saveBitmap(Bitmap mBitmap) {
		File file = new File(imagePath);
		// A failure here is only printed; whether anything gets written is decided when the stream
		// is opened below.
		try {
		file.createNewFile();

		} catch (IOException e) {
		System.out.println("在保存图片时出错：" + e.toString());
		}
		FileOutputStream fos = null;
		try {
		fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
		e1.printStackTrace();
		return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		// Flush and close each have their own try block, so a failed flush still lets close run.
		try {
		fos.flush();
		} catch (IOException e) {
		e.printStackTrace();
		}
		try {
		fos.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		}

    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canvas);  
        
        // 获取屏幕分辨率  
    	Context context = getApplicationContext();  
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(dm);  
		//屏幕高
		screenHeight = dm.heightPixels;   
		//屏幕宽
		screenWidth = ImageUtils.getScreenWidth(getApplicationContext());  
	
        this.setLeftIcon(R.drawable.back);
        this.setCenterTitle("触摸即可涂抹");
        this.setRightText("保存");
        imageView = (ImageView)findViewById(R.id.imageView1);            
    	imagePath = getIntent().getStringExtra("path");
        try {  
        	// 获取图片 
        	BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills in only outWidth and outHeight; the real decode below overwrites
            // whatever it returns into sourceBitmap.
            options.inJustDecodeBounds = true;
            sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
          //   计算缩放比例
  			int heightRatio = (int)Math.ceil(options.outHeight/screenHeight);
  			int widthRatio = (int)Math.ceil(options.outWidth/screenWidth);
  			if (heightRatio > 1 || widthRatio > 1) {
  				if (heightRatio > widthRatio) {
  					options.inSampleSize = heightRatio;
  				}
  				else {
  					options.inSampleSize = widthRatio;
  				}
  			}
  			// 读入图片
  			options.inJustDecodeBounds = false;
  			sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
            
            // Decoded bitmaps are immutable, so a blank bitmap of the same size and config is made
            // for the Canvas. The picture is painted into it with an identity matrix, unscaled, at
            // the top left.
            drawBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap  
                    .getHeight(), sourceBitmap.getConfig());  

            canvas = new Canvas(drawBitmap);  
            
            // 实例化画笔  
            paint = new Paint();  
            paint.setColor(Color.RED);  
            paint.setStrokeWidth(10.0f); // 画笔宽度  
            
            // 实例化矩阵  
            Matrix matrix = new Matrix();  
                        
            canvas.drawBitmap(sourceBitmap, matrix, paint);  
           
            imageView.setImageBitmap(drawBitmap);  
            imageView.setOnTouchListener(this); 
            
        } catch(Exception e) {  
        	// Any failure while loading, such as a file that can't be decoded, is only printed.
        	e.printStackTrace();
            
        } 
        
        this.setLeftBtnClickedListener(new LeftClickListener(this));		
		this.setRightBtnClickedListener(new RightClickListener(this));   
        
    }  
    
    

    @Override  
    public boolean onTouch(View v, MotionEvent event) {  
        // The view's coordinates are used as bitmap pixels. DOWN only records the start. MOVE
        // draws from the last point to the new one and moves the last point there, so a drag
        // becomes a chain of short segments. UP draws the final segment.
        switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
            	downX = event.getX();  
				downY = event.getY();
				break;
            case MotionEvent.ACTION_MOVE:  
            	lastX = event.getX();
				lastY = event.getY();
				canvas.drawLine(downX, downY, lastX, lastY, paint);
				imageView.invalidate(); 
				
				downX = lastX;  
				downY = lastY;  
                break;  
            case MotionEvent.ACTION_UP:  
            	lastX = event.getX();
				lastY = event.getY();
				canvas.drawLine(downX, downY, lastX, lastY, paint);
				imageView.invalidate(); 
                break;  

        } 
        // Returning true claims the gesture, which keeps MOVE and UP events coming after DOWN.
        return true;  
    }


	/** Leaves without saving. */
	static class LeftClickListener implements View.OnClickListener {
		private final CanvasActivity activity;

		LeftClickListener(CanvasActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
