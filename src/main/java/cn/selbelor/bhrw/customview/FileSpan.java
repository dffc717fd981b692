package cn.selbelor.bhrw.customview;

import android.text.style.ClickableSpan;
import android.view.View;

/** Makes a media file in an ImageEditText tappable: the editor's listener gets its path. */
class FileSpan extends ClickableSpan {
	private final ImageEditText editText;
	private final String path;

	FileSpan(ImageEditText editText, String path) {
		this.editText = editText;
		this.path = path;
	}

	@Override
	public void onClick(View widget) {
		editText.clickListener.onSpanClick(path);
	}
}
