package cn.selbelor.bhrw.customview;

/** Told when a picture or recording in an ImageEditText is tapped, with the file's path. */
public interface OnSpanClickListener {
	void onSpanClick(String path);
}
