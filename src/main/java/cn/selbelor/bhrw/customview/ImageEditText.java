/*
 * Edits rich text in which media files are embedded as marker strings of the form <<<name>>>, each
 * drawn as a picture in place of its characters. appendRichText splits a stored string into plain
 * runs and markers, and passes each marker to appendSpan. appendSpan shows a fixed icon for .aac
 * audio and a downsampled bitmap of the file for anything else, keeping the name relative to
 * AppDirectory's root path. If a span listener is set before the media is appended, each span also
 * gets a FileSpan that reports the full path when tapped. openFile starts a viewer activity for a
 * path, with a MIME type chosen from its extension.
 */
package cn.selbelor.bhrw.customview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.app.R;
import cn.selbelor.bhrw.util.ImageUtils;

import java.io.File;

/**
 * 可显示图片的EditText，可显示gif、jpg、png格式文件
 */
public class ImageEditText extends EditText {

	/**
	 * Size bound, in pixels, handed to the sample-size calculation for pictures; the styleable
	 * attribute can replace the default of 400.
	 */
	private int maxWidth = 400;
	private int maxHeight = 400;
	/**
	 * Read both when a span is appended and when a FileSpan is tapped. Set it before appending
	 * media, because spans added while it is null get no FileSpan.
	 */
	OnSpanClickListener clickListener = null;

	public ImageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageEditText);
			// getDimension converts the declared dimension to pixels, and the cast drops any
			// fraction.
			maxWidth = (int) a.getDimension(R.styleable.ImageEditText_maxImageWidth, 400);
			maxHeight = (int) a.getDimension(R.styleable.ImageEditText_maxImageHeight, 400);
			a.recycle();
		}
	}

	/**
	 * 附加多媒体文件，文件类型包括录音、图片
	 * 
	 * @param mediaName 文件名称
	 */
	private void appendSpan(String mediaName, boolean isTemp) {
		if (!TextUtils.isEmpty(mediaName)) {
			String path = AppDirectory.getRootPath();
			// A full path made of the root followed by x.jpg is cut to x.jpg, so the marker text
			// stays relative; the root is added back below to reach the file.
			if (mediaName.startsWith(path)) {
				mediaName = mediaName.substring(path.length());
			}
			boolean isAudio = mediaName.endsWith(".aac");
			if (isAudio) {
				// The marker characters stay in the editable text, so getText keeps the <<<name>>>
				// form that appendRichText reads, while the ImageSpan draws the icon over them.
				String strContent = "<<<" + mediaName + ">>>";
				SpannableString span = new SpannableString(strContent);
				String imagePath = AppDirectory.getRootPath() + mediaName;
				Drawable d = getContext().getResources().getDrawable(R.drawable.mm_listitem_phone_icon);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				// The span covers the whole marker, so the icon replaces every character of it.
				span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0,
						span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				if (clickListener != null) {
					span.setSpan(new FileSpan(this, imagePath), 0,
							span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				this.append(span);
			} else {
				String strContent = "<<<" + mediaName + ">>>";
				SpannableString span = new SpannableString(strContent);
				String imagePath = AppDirectory.getRootPath() + mediaName;
				int width = maxWidth;
				int height = maxHeight;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode fills only the image bounds into opts, so a sample size can be
				// chosen without loading the full bitmap.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, opts);
				// 最大长宽是max参数
				opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, width, height);
				opts.inJustDecodeBounds = false;
				Bitmap image = BitmapFactory.decodeFile(imagePath, opts);
				Drawable d = new BitmapDrawable(image);
				// The bounds come from the decoded bitmap, so the picture is shown at its sampled
				// size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0,
						span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				if (clickListener != null) {
					span.setSpan(new FileSpan(this, imagePath), 0,
							span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				this.append(span);
			}
			// Two spaces follow every marker, so the next text starts apart from the picture.
			this.append("  ");
		}
	}

	/**
	 * 设置文件被点击时的点击事件
	 */
	public final void setOnSpanClickListener(OnSpanClickListener listener) {
		// A null listener is ignored, so this call cannot clear a listener that is already set.
		if (listener != null) {
			clickListener = listener;
		}
	}

	/**
	 * 添加多媒体文件
	 */
	public final void appendMedia(String pictureName) {
		appendSpan(pictureName, false);
	}

	/**
	 * 利用一个特殊字符串，用于存储一篇富文本
	 */
	public final void appendRichText(String SpecialString) {
		String content = SpecialString;
		// Each pass takes one plain run, then one marker. Example: 'ab<<<x.jpg>>>cd' appends 'ab',
		// then the span for x.jpg, and on the next pass 'cd', which has no marker.
		while (!TextUtils.isEmpty(content)) {
			int kb = content.indexOf("<<<");
			if (kb < 0)
				kb = content.length();
			String string1 = content.substring(0, kb);
			Log.e("ImageEditText", "String1 == " + string1);
			this.append(string1);
			content = content.substring(kb, content.length());
			Log.e("ImageEditText", "content == " + content);
			if (TextUtils.isEmpty(content))
				break;

			kb = content.indexOf(">>>");
			// Here content starts with <<<, so this substring is the name between the delimiters.
			// If the closing >>> is missing, indexOf gives -1 and substring throws.
			String string2 = content.substring(3, kb);
			Log.e("ImageEditText", "String2 == " + string2);
			appendSpan(string2, false);

			// Skips the three closing characters before the next pass.
			content = content.substring(kb + 3, content.length());
			Log.e("ImageEditText", "content == " + content);
		}
	}

	/**
	 * 打开文件
	 * 
	 * @param fileName 文件路径
	 */
	public final void openFile(String fileName) {
		Intent intent = new Intent();
		// NEW_TASK lets the start succeed even when the view's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// 获取文件file的MIME类型
		String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		// 依次判断文件的类型
		String type = "*";
		if (end.equals("mp3") || end.equals("aac") || end.equals("amr") || end.equals("mpeg") || end.equals("mp4")) {
			type = "audio";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")) {
			type = "image";
		}
		// 设置intent的data和Type属性
		String type1 = type + "/*";
		intent.setDataAndType(Uri.fromFile(new File(fileName)), type1);
		getContext().startActivity(intent);
	}

	/** Told the full path of a media file whose span was tapped. */
	public interface OnSpanClickListener {
		void onSpanClick(String path);
	}

	/** Makes a media span tappable: a tap hands its file to the editor's span listener. */
	static class FileSpan extends ClickableSpan {
		private final ImageEditText editText;
		private final String path;

		FileSpan(ImageEditText editText, String path) {
			this.editText = editText;
			this.path = path;
		}

		@Override
		public void onClick(View widget) {
			// This span exists only if clickListener was non-null when the media was appended.
			editText.clickListener.onSpanClick(path);
		}
	}
}
