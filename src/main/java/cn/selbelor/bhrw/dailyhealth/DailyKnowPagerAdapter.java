/*
 * Adapts a list of article JSON objects to ViewPager pages, one article per calendar day. The
 * constructor adds the given articles to its own list, skipping any whose send_time falls on a day
 * already held, and sorts them oldest first. instantiateItem inflates a page, tags it with its
 * position as a string and fills in the title, the HTML content, clickable tags that open a search
 * and clickable related threads. destroyItem finds the child with that tag and removes it.
 */
package cn.selbelor.bhrw.dailyhealth;

import android.content.Context;
import android.content.Intent;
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
import cn.selbelor.bhrw.community.SearchResultActivity;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.util.DialogHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
	
	private List<JSONObject> messages = new ArrayList<JSONObject>();
	
	private int layoutId = -1;
	private LayoutInflater inflater = null;
	
	/**
	 * A null list throws RuntimeException, and an empty one gives zero pages.
	 */
	public DailyKnowPagerAdapter(Context context, List<JSONObject> messages, int layoutId) {
		if (messages == null) {
			throw new RuntimeException("MessagePagerAdapter Constructor: data is null");
		}
		
		this.context = context;
		this.layoutId = R.layout.daily_knowledge_pager_item;
		
		inflater = LayoutInflater.from(this.context);
		
		addUniqueMessages(messages);
	}

	/**
	 * Each candidate is compared with every article already kept, including ones kept earlier in
	 * this same call, so the first article of each day wins. Example: articles sent at 08:00 and
	 * 20:00 on the same day keep only the 08:00 one when it comes first. Days are formatted in the
	 * default time zone.
	 */
	private synchronized void addUniqueMessages(List<JSONObject> messages) {
		if (messages != null && messages.size() > 0) {
			for (JSONObject message : messages) {
				boolean hasSame = false;
				for (JSONObject msg : this.messages) {
					Date md1 = new Date();
					// send_time is seconds held in an int. Multiplying by 1000L makes it a long,
					// because 1,700,000,000 s × 1000 would overflow the int limit of
					// 2,147,483,647.
					md1.setTime(message.getIntValue("send_time") * 1000L);
					String dateStr1 = dateFormat.format(md1);
					
					Date md2 = new Date();
					md2.setTime(msg.getIntValue("send_time") * 1000L);
					String dateStr2 = dateFormat.format(md2);
					
					if (dateStr1.equals(dateStr2)) {
						hasSame = true;
						break;
					}
				}
				
				if (hasSame) {
					Log.d(TAG, "has same message: MSG ID == " + message.getString("send_time"));
				} else {
					this.messages.add(message);
				}
			}
		}
		
		if (this.messages.size() > 0) {
			// Sorting after the adds makes page order equal date order, which the activity's
			// isPreviousDay and isNextDay rely on.
			Collections.sort(this.messages, new MessageDateComparator(this));
		}
	}
	
	public final List<JSONObject> getMessages() {
		return messages;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Pages are matched by the position string set in instantiateItem. A position with no
		// matching child removes nothing.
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
		return messages.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Log.e(TAG, "instantiateItem  position == " + position);
		View view = inflater.inflate(layoutId, null);
		if (view == null) {
			Log.w(TAG, "instantiateItem error: null item view");
		} else {
			view.setTag("" + position);
			final JSONObject message = messages.get(position);
			
			// Article Title
			TextView articleTitle = ((TextView) view.findViewById(R.id.daily_article_title));
			articleTitle.setText(message.getString("arts_title"));
			
			// Article Content (Html Format)
			((TextView) view.findViewById(R.id.article_content_title)).setText(Html.fromHtml(message.getString("arts_cons")));
			

			// Article Tags
			TextView articleRelatedTags = (TextView) view.findViewById(R.id.article_related_tag);
			JSONArray dataArray = message.getJSONArray("tags");
			if (dataArray != null && dataArray.size() > 0) {
				for (int i = 0; i < dataArray.size(); ++i) {
					String tag = dataArray.getString(i);
					articleRelatedTags.append(DialogHelper.createClickableSpan(tag, new TagClickListener(this, context, tag)));
					articleRelatedTags.append("   ");
				}
			}
			// LinkMovementMethod lets the clickable spans in this TextView receive taps, and the
			// related-thread list below needs the same.
			articleRelatedTags.setMovementMethod(LinkMovementMethod.getInstance());

			TextView correlationTextView = (TextView) view.findViewById(R.id.article_correlation);
			JSONArray correlArray = message.getJSONArray("correlation");
			if (correlArray != null && correlArray.size() > 0) {
				for (int i = 0; i < correlArray.size(); ++i) {
					
					JSONObject relationObject = correlArray.getJSONObject(i);
					
					int postId = relationObject.getIntValue("post_id");
					int weibaId = relationObject.getIntValue("weiba_id");
					int postUserId = relationObject.getIntValue("post_uid");
					int top = relationObject.getIntValue("top");
					int digest = relationObject.getIntValue("digest");
					int replyCount = relationObject.getIntValue("reply_count");
					
					CharSequence title = DialogHelper.createClickableSpan(
							relationObject.getString("title"),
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
		// instantiateItem returns the page view itself as its key, so identity is the test.
		return (view == object);
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves nothing, so restoreState has nothing to restore.
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}

	/** Orders the articles by send_time, oldest first (the next day is the next page). */
	static class MessageDateComparator implements Comparator<JSONObject> {
		MessageDateComparator(DailyKnowPagerAdapter adapter) {
		}

		public int compare(JSONObject a, JSONObject b) {
			// Integer.compare avoids the overflow that subtracting two send_time values could
			// cause.
			return Integer.compare(a.getIntValue("send_time"), b.getIntValue("send_time"));
		}
	}

	/** A tag searches the community's threads for it. */
	static class TagClickListener implements View.OnClickListener {
		private final Context context;
		private final String tag;

		TagClickListener(DailyKnowPagerAdapter adapter, Context context, String tag) {
			this.context = context;
			this.tag = tag;
		}

		public void onClick(View v) {
			context.startActivity(new Intent(context, SearchResultActivity.class).putExtra("keyword", tag));
		}
	}

	/** A related thread opens in the thread page. */
	static class CorrelationClickListener implements View.OnClickListener {
		private final Context context;
		private final Intent intent;

		CorrelationClickListener(DailyKnowPagerAdapter adapter, Context context, int weibaId, int postId,
				int postUserId, int top, int digest, int replyCount) {
			this.context = context;
			// The intent is built once per related thread when the page is filled, and every tap
			// starts that same intent.
			this.intent = new Intent(context, ShowThreadPageActivity.class).putExtra("thread_id", postId)
					.putExtra("weiba_id", weibaId).putExtra("top", top).putExtra("digest", digest)
					.putExtra("reply_count", replyCount);
		}

		public void onClick(View v) {
			context.startActivity(intent);
		}
	}
}
