/*
 * Shows the local image whose file path arrives in the KEY_PATH extra in a PhotoView, loaded
 * through a file URI. A null or empty path only logs an error and leaves the view empty.
 */
package cn.selbelor.bhrw.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import cn.selbelor.bhrw.R;
import uk.co.senab.photoview.PhotoView;

/**
 * 查看图片类
 */
public class PhotoActivity extends BaseActivity{
    /**
     * 图片本地路径
     */
    public static final String KEY_PATH = "key_path";
    
    public static final String TAG = "PhotoActivity";
    
    private PhotoView mPhotoView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Replaces BaseActivity's placeholder content while the custom title bar stays.
        setContentView(R.layout.activity_photo);
        
        mPhotoView = (PhotoView) findViewById(R.id.photoView);
        
        // 获取传递过来的数据
        String strPath = getIntent().getStringExtra(KEY_PATH);
        
        if(TextUtils.isEmpty(strPath)) {
            Log.e(TAG,"Invalide image path");
        }
        else {
            Log.i(TAG,"Image path == "+strPath);
            mPhotoView.setImageURI(Uri.fromFile(new File(strPath)));
        }
    }
}
