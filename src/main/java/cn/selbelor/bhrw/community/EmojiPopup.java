package cn.selbelor.bhrw.community;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The emoji panel: fills the given container with a grid of the emoji and a delete key, and tells
 * the listener what is tapped.
 */
public class EmojiPopup extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final Context context;
	private EmojiSelectListener listener;

	public EmojiPopup(Context context, View panel) {
		this.context = context;
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(this);
		grid.setOnItemClickListener(this);
		((ViewGroup) panel).addView(grid, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setEmojiSelectListener(EmojiSelectListener listener) {
		this.listener = listener;
	}

	/** The emoji as the editors hold it: "[hex]" under an image span whose source is that text. */
	public static SpannableString emojiSpan(Context context, String hex) {
		SpannableString text = new SpannableString("[" + hex + "]");
		Drawable d = context.getResources().getDrawable(drawableId(context, hex));
		d.setBounds(0, 0, 48, 48);
		text.setSpan(new ImageSpan(d, text.toString()), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/** Puts the emoji at the editor's cursor, in place of any selection. */
	public static void insert(EditText edit, SpannableString emoji) {
		edit.getText().replace(Math.max(edit.getSelectionStart(), 0),
				Math.max(edit.getSelectionEnd(), 0), emoji);
	}

	/** The delete key: removes the emoji, or else the character, before the cursor. */
	public static void delete(EditText edit) {
		Editable text = edit.getText();
		int end = edit.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		for (ImageSpan span : text.getSpans(end, end, ImageSpan.class)) {
			if (text.getSpanEnd(span) == end) {
				start = text.getSpanStart(span);
			}
		}
		text.delete(start, end);
	}

	static int drawableId(Context context, String hex) {
		return context.getResources().getIdentifier("emoji_" + hex, "drawable",
				context.getPackageName());
	}

	@Override
	public int getCount() {
		return EmojiMessageConverter.CODES.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < EmojiMessageConverter.CODES.size() ? EmojiMessageConverter.CODES.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItem(position) == null) {
			TextView delete = new TextView(context);
			delete.setText("删除");
			return delete;
		}
		ImageView image = new ImageView(context);
		image.setImageResource(drawableId(context, (String) getItem(position)));
		return image;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener == null) {
			return;
		}
		if (getItem(position) == null) {
			listener.onDelete();
		} else {
			listener.onEmojiSelected(emojiSpan(context, (String) getItem(position)));
		}
	}
}
