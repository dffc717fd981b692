package cn.selbelor.bhrw.community;

import android.text.SpannableString;

/**
 * Told by EmojiPopup of a picked emoji, given as the text "[hex]" under its image span, and of
 * the panel's delete key.
 */
public interface EmojiSelectListener {
	void onEmojiSelected(SpannableString emoji);

	void onDelete();
}
