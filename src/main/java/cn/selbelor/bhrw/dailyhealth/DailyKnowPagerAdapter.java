package cn.selbelor.bhrw.dailyhealth;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.bhrw.app.R;
import cn.selbelor.bhrw.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 每日一知Pager适配器
 */
public class DailyKnowPagerAdapter extends PagerAdapter {
	private static final String TAG = DailyKnowPagerAdapter.class.getSimpleName();
	// 设置时间格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	
	private Context context = null;
	
	private List<com.a.a.e> messages = new ArrayList<com.a.a.e>();
	
	private int layoutId = -1;
	private LayoutInflater inflater = null;
	
	/**
	 * A null list throws. The layoutId argument is not used, and the layout is always
	 * daily_knowledge_pager_item.
	 */
	public DailyKnowPagerAdapter(Context context, List<com.a.a.e> messages, int layoutId) {
		if (messages == null) {
			throw new RuntimeException("MessagePagerAdapter Constructor: data is null");
		}
		
		this.context = context;
		this.layoutId = R.layout.daily_knowledge_pager_item;
		
		inflater = LayoutInflater.from(this.context);
		
		addUniqueMessages(messages);
	}

	/**
	 * Keeps at most one message per calendar day, taken from the yyyy-MM-dd of send_time in
	 * seconds. The first message seen for a day wins, and later ones for that day, even from the
	 * same batch, are only logged. The list is re-sorted after every call, even when nothing was
	 * added.
	 */
	private synchronized void addUniqueMessages(List<com.a.a.e> messages) {
		if (messages != null && messages.size() > 0) {
			for (com.a.a.e message : messages) {
				boolean hasSame = false;
				for (com.a.a.e msg : this.messages) {
					Date md1 = new Date();
					md1.setTime(message.f("send_time") * 1000L);
					String dateStr1 = dateFormat.format(md1);
					
					Date md2 = new Date();
					md2.setTime(msg.f("send_time") * 1000L);
					String dateStr2 = dateFormat.format(md2);
					
					if (dateStr1.equals(dateStr2)) {
						hasSame = true;
						break;
					}
				}
				
				if (hasSame) {
					Log.d(TAG, "has same message: MSG ID == " + message.i("send_time"));
				} else {
					this.messages.add(message);
				}
			}
		}
		
		if (this.messages.size() > 0) {
			Collections.sort(this.messages, new MessageDateComparator(this));
		}
	}
	
	public final List<com.a.a.e> getMessages() {
		return messages;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Views are found by the position tag set in instantiateItem, not by the object argument.
		ViewPager viewPager = (ViewPager) container;
		int childCount = viewPager.getChildCount();
		View view = null;
		for (int i = 0; i < childCount; ++i) {
			View child = viewPager.getChildAt(i);
			String tag = (String) child.getTag();
			if (tag.equals("" + position)) {
				view = viewPager.getChildAt(i);
				break;
			}
		}
		if (view != null) {
			viewPager.removeView(view);
		}
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public int getCount() {
		return messages.size() - 1;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Log.e(TAG, "instantiateItem  position == " + position);
		View view = inflater.inflate(layoutId, null);
		if (view == null) {
			Log.w(TAG, "instantiateItem error: null item view");
		} else {
			// destroyItem finds the page by matching this tag.
			view.setTag("" + position);
			final com.a.a.e message = messages.get(position);
			
			// Article Title
			TextView articleTitle = ((TextView) view.findViewById(R.id.daily_article_title));
			articleTitle.setText(message.i("arts_title"));
			
			// Article Content (Html Format)
			((TextView) view.findViewById(R.id.article_content_title)).setText(Html.fromHtml(message.i("arts_cons")));
			

			// Article Tags
			TextView articleRelatedTags = (TextView) view.findViewById(R.id.article_related_tag);
			com.a.a.b_2 dataArray = message.d("tags");
			if (dataArray != null && dataArray.size() > 0) {
				for (int i = 0; i < dataArray.size(); ++i) {
					String tag = dataArray.b(i);
					// Tags are separated by three spaces. LinkMovementMethod is what makes the
					// clickable spans respond to taps.
					articleRelatedTags.append(DialogHelper.createClickableSpan(tag, new TagClickListener(this, context, tag)));
					articleRelatedTags.append("   ");
				}
			}
			articleRelatedTags.setMovementMethod(LinkMovementMethod.getInstance());

			TextView correlationTextView = (TextView) view.findViewById(R.id.article_correlation);
			com.a.a.b_2 correlArray = message.d("correlation");
			if (correlArray != null && correlArray.size() > 0) {
				for (int i = 0; i < correlArray.size(); ++i) {
					
					// Each related post becomes one clickable line that passes its ids and
					// counters to CorrelationClickListener.
					com.a.a.e relationObject = correlArray.a(i);
					
					int postId = relationObject.f("post_id");
					int weibaId = relationObject.f("weiba_id");
					int postUserId = relationObject.f("post_uid");
					int top = relationObject.f("top");
					int digest = relationObject.f("digest");
					int replyCount = relationObject.f("reply_count");
					
					CharSequence title = DialogHelper.createClickableSpan(
							relationObject.i("title"),
							new CorrelationClickListener(this, context, weibaId, postId, postUserId, top, digest, replyCount));
					
					correlationTextView.append(title);
					correlationTextView.append("\n");
				}
			}
			correlationTextView.setMovementMethod(LinkMovementMethod.getInstance());
			
			((ViewPager) container).addView(view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so a match means the two are the same
		// object.
		return (view == object);
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is kept across recreation.
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}

}
