/*
 * Shows the user's level progress. onCreate binds the views, loads a static level page into a
 * WebView, measures the bar and marker, and then requests user info. The response callback parses
 * data.grow into a HealthCoin and data.person into a User, stores both in fields and sends message
 * 1. The handler reads those fields to fill the labels, place the marker and tip along the
 * progress bar, add level icons and set the bar's range. Both fields are assigned before message 1
 * is sent, so the handler can rely on them.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.NavigationCallback;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.self.bean.HealthCoin;
import cn.selbelor.bhrw.self.bean.User;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
* 类名：SelfLevelActivity
* 类描述：健康币等级详情
*/
public class SelfLevelActivity extends BaseActivity implements
		NavigationCallback {
	/**
	 * Measured pixel width of the progress bar, read when message 1 is handled.
	 */
	int allWidth = 0;
	/**
	 * Half the measured width of the tip text, used to center the tip over the marker.
	 */
	int tipwidth = 0;

	TextView tipTextView,now_level,next_level,user_level ,next_pointTextView,now_point;
	private LinearLayout coinLayout;
	LinearLayout user_levelLayout;
	ProgressBar progressBar1;
	ImageView seek_top,coincente,coinstart,coinstartblue;

	HealthCoin healthCoin;
	User user;
	 ImageLoader imageLoader;
	   DisplayImageOptions options;
	   
	RoundImageView user_img;
	TextView user_name;
	Context mContext;

	/**
	 * Created while the activity is constructed, so its messages are handled on that thread, where
	 * the views may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				allWidth = progressBar1.getMeasuredWidth();
				// Points earned within the current level band, and below it the size of that band.
				// The values arrive as strings and must parse as integers.
				int coinpoint = Integer.valueOf(healthCoin.getPoint())
						- Integer.valueOf(healthCoin.getNow_needpoint());
				int next_coinpoint = Integer.valueOf(healthCoin
						.getNext_needpoint())
						- Integer.valueOf(healthCoin.getNow_needpoint());
				int widthmargin = 0;
				int havepoint = 0;
				// Points still needed to reach the next level, e.g. 200 - 150 = 50.
				havepoint = Integer.valueOf(healthCoin.getNext_needpoint())
				- Integer.valueOf(healthCoin.getPoint());
				// The percent is truncated before scaling. With point 150, band 100..200 and bar
				// width 400, coinpoint is 50, the band is 100, the percent is 50 and the margin is
				// 200 pixels.
				widthmargin = (coinpoint * 100 / next_coinpoint) * allWidth
						/ 100;
				now_point.setText(healthCoin.getNow_needpoint());
				next_pointTextView.setText(healthCoin.getNext_needpoint());
				tipTextView.setText(Html.fromHtml("还需<font color='#0ab6f4'>"
						+ havepoint + "</font>积分"));
				// Half the marker's width, so the tip centers on the marker's middle rather than
				// its left edge.
				int point = seek_top.getMeasuredWidth() / 2;
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				// Measured without constraints to get the width of the newly set text, which
				// varies with the digits in havepoint.
				tipTextView.measure(w, h);
				tipwidth= tipTextView.getMeasuredWidth();
				tipwidth = tipwidth / 2;
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The left margin puts the tip's center over the marker's center, e.g. 200 -
				// tipwidth + point.
				linearParams.setMargins(widthmargin - tipwidth + point, 0, 0,
						0);
				tipTextView.setLayoutParams(linearParams);

				LinearLayout.LayoutParams seek_topParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The left margin moves the marker to the progress position; the right margin is
				// taken from the rest of the bar width.
				seek_topParams.setMargins(widthmargin,0,allWidth - widthmargin  -point+5  , 0);
				seek_top.setLayoutParams(seek_topParams);
				user_level.setText(user.getLevel());
				user_name.setText(user.getUname());
				 imageLoader.displayImage(user.getAvatar(),user_img, options);
				 now_level.setText(healthCoin.getNow_level());
				 next_level.setText(healthCoin.getNext_level());

				 
				 // The number of icons depends on the range of num. Below 4 it adds num center
				 // icons, 4 to 6 adds num - 3 blue star icons, and above 6 adds num - 6 star
				 // icons. For example, num 5 gives two blue icons, and 0 or less adds none.
				 int n = Integer.valueOf(user.getNum());
				 if(n < 4){
					 for(int i = 0 ;i < n ;i++){
						  // Each icon is a fresh item_coin view with only the chosen image made
						  // visible, appended to user_levelLayout.
						  View view = LayoutInflater.from(mContext).inflate(
								  R.layout.item_coin, null);  
						 coincente   = (ImageView)view.findViewById(R.id.coincente);
					 coincente.setVisibility(View.VISIBLE);
					 user_levelLayout.addView(view);
						
					 }	 
				 }else if(n < 7 && n >3){
					 for(int i = 0 ;i < n-3 ;i++){
						  View view = LayoutInflater.from(mContext).inflate(
								  R.layout.item_coin, null);  
						 coinstartblue   = (ImageView)view.findViewById(R.id.coinstartblue);
					 coinstartblue.setVisibility(View.VISIBLE);
					 user_levelLayout.addView(view);
						
					 }	 
					 
				 }else if(n > 6 ){
					 for(int i = 0 ;i < n-6 ;i++){
						  View view = LayoutInflater.from(mContext).inflate(
								  R.layout.item_coin, null); 
						  coinstart   = (ImageView)view.findViewById(R.id.coinstart);
						  coinstart.setVisibility(View.VISIBLE);
					 user_levelLayout.addView(view);	
					 }	 
				 }

				// The bar's maximum is the level band and its progress is the points earned within
				// it, the same ratio used to place the marker.
				progressBar1.setMax(Integer.valueOf(healthCoin
						.getNext_needpoint())
						- Integer.valueOf(healthCoin.getNow_needpoint()));
				progressBar1.setProgress(Integer.valueOf(healthCoin.getPoint())
						- Integer.valueOf(healthCoin.getNow_needpoint()));

				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.el_self_leve_activity);
		setLeftIcon(R.drawable.arrow_back_nor);
		setLeftBtnClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setCenterTitle("我的等级");
		mContext = this;
		options = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();
		tipTextView = (TextView) findViewById(R.id.tipTextView);
		coinLayout = (LinearLayout) findViewById(R.id.coinLayout);
		seek_top = (ImageView) findViewById(R.id.seek_top);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		user_img =	 (RoundImageView) findViewById(R.id.user_img);
		user_name = (TextView) findViewById(R.id.user_name);
		user_level = (TextView) findViewById(R.id.user_level);
		
		now_level = (TextView) findViewById(R.id.now_level);
		next_level = (TextView) findViewById(R.id.next_level);
		now_point = (TextView) findViewById(R.id.now_point);
		next_pointTextView = (TextView) findViewById(R.id.next_pointTextView);
		user_levelLayout = (LinearLayout ) findViewById(R.id.user_levelLayout);
		
		WebView wv =(WebView)findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(false);
		wv.getSettings().setAllowFileAccess(false);
		wv.getSettings().setBuiltInZoomControls(true);
		// Loads a static page from the API domain with JavaScript and file access turned off.
		wv.loadUrl(ApiClient.getDomain(this) + "/addons/theme/stv1/coin_level.html");
		
		
		// Natural sizes are measured up front, so getMeasuredWidth returns a value in the handler
		// even if no layout pass has run yet.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		coinLayout.measure(w, h);
		tipTextView.measure(w, h);
		seek_top.measure(w, h);
		progressBar1.measure(w, h);
		
		// The callback fills healthCoin and user, then signals the handler. On a JSON error the
		// stack trace is printed, no message is sent and the level views stay unfilled.
		ApiClient.getInstance().requestUserInfo(
				String.valueOf(ApiClient.getInstance().getUid()),
				new ResponseCallback() {
					@Override
					public void execute(int statusCode, String response,
							List<Cookie> cookies) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject datais = jsonObject
									.getJSONObject("data");
							JSONObject item = datais.getJSONObject("grow");
							healthCoin = (HealthCoin) JsonParser.parseObject(item,
									HealthCoin.class);
							
							JSONObject userobject = jsonObject
									.getJSONObject("data");
							JSONObject userjsonObjectitem = userobject
									.getJSONObject("person");
							user = (User) JsonParser.parseObject(userjsonObjectitem,
									User.class);

							mHandler.sendEmptyMessage(1);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

	}
	  @Override
	  public void onPause() {
			// Analytics page timing ends here and starts in onResume under the same page name, so
			// each visible period is timed.
			MobclickAgent.onPageEnd("HealthCoinDetailActivity");
			MobclickAgent.onPause(this);
			super.onPause();
		}

	    @Override
	    protected void onResume() {
			MobclickAgent.onPageStart("HealthCoinDetailActivity");
			MobclickAgent.onResume(this);
			super.onResume();
		}
}
