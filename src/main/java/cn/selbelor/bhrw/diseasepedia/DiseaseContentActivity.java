/*
 * Shows one disease-encyclopedia article with its comments and lets the user post a comment that
 * may contain emoji. onCreate parses the article JSON passed as the "data" extra and builds a list
 * whose first row is the article. It then asks the server for the article's detail. Comments are
 * fetched a page at a time, only when the list's load-more is pulled. Network callbacks write into
 * the shared fields post, replyList and page, and list refreshes after a comment page go through
 * the handler. Sending a comment empties replyList and reloads it from page 0.
 */
package cn.selbelor.bhrw.diseasepedia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.EmojiMessageConverter;
import cn.selbelor.bhrw.community.EmojiPopup;
import cn.selbelor.bhrw.community.EmojiSelectListener;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DiseaseContentActivity extends BaseActivity implements XListViewListener
{
  Context context;
  /**
   * Next comment page to request. It starts at 0, is advanced by ReplyListCallback only when a
   * page comes back non-empty, and is reset to 0 after a comment is sent.
   */
  int page;
  XListView listView;
  DiseaseContentAdapter adapter;
  JSONArray dataList;
  MyProgressDialog progressDialog;
  EditText commentEdit;
  /**
   * Comments shown under the article. The adapter holds this same array, so it is cleared and
   * appended in place, never replaced.
   */
  JSONArray replyList;
  private ImageButton sendButton;
  /**
   * The article JSON: parsed from the intent, then replaced by the detail response. Its post_id
   * and weiba_id address every comment request.
   */
  JSONObject post;
  /**
   * The emoji panel (pedia_emoji_panel). The emoji button toggles it; touching the box or sending
   * a comment hides it.
   */
  View emptyView;
  /**
   * Created on the first emoji-button click and kept afterwards.
   */
  EmojiPopup replyLoader;
  private final int requestCode = 4102;
  private Button replyButton;

  /**
   * The no-argument Handler created here is bound to the looper of the thread that constructs the
   * activity.
   */
  public DiseaseContentActivity()
  {
    this.progressDialog = null;
    this.replyList = null;
    this.post = null;
    this.page = 0;
    this.emptyView = null;
    this.replyLoader = null;
    this.handler = new DiseaseContentHandler(this);
    this.callback = new ContentEmojiSelectListener(this);
  }

  /**
   * Reuses the open dialog if there is one. dismissProgress drops the reference, so the next call
   * builds a new dialog.
   */
  final void showProgress()
  {
    if (this.progressDialog == null) {
      this.progressDialog = MyProgressDialog.createDialog(this);
    }
    this.progressDialog.show();
  }

  /**
   * Requests one page of comments for this article. The reply lands in ReplyListCallback, which
   * appends it and advances page.
   */
  private void loadData(int page)
  {
    int weibaId = this.post.getIntValue("weiba_id");
    int postId = this.post.getIntValue("post_id");
    ApiClient.getInstance().getThreadPosts(weibaId, postId, page, 0, new ReplyListCallback(this));
  }

  void dismissProgress()
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  void sendComment()
  {
    String comment = this.commentEdit.getText().toString();
    // Blank or whitespace-only input is rejected with a toast, and nothing is sent.
    if (comment.trim().equals("")) {
      Toast.makeText(this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
    } else {
      // Emoji placeholders such as [..] are converted before sending
      if (comment.contains("[") && comment.contains("]")) {
        // The conversion reads the editor's text again, not comment, and its result replaces comment
        // entirely.
        String msg = ParseEmojiMsgUtil.convertToMsg(this.commentEdit.getText(), this.context);
        comment = EmojiMessageConverter.getInstance(this.context).convert(msg);
      }
      // PostReplyCallback dismisses this dialog whatever the outcome.
      showProgress();
      ApiClient.getInstance().replyThread(this.post.getIntValue("post_id"), comment, 0, new PostReplyCallback(this));
    }
  }

  public final void hideInputMethod(Context context)
  {
    // Any failure, for example getCurrentFocus returning null when no view has focus, is logged
    // and skipped.
    try {
      ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(
        ((Activity)context).getCurrentFocus().getWindowToken(), 2);
    } catch (Exception e) {
      Log.e("ERROR", "hideInputManager Catch error,skip it!", e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_disease_content);
    // This dialog is dismissed when the detail request answers.
    showProgress();
    this.context = this;
    setCenterTitle(R.string.disease_pedia_title);
    setLeftIcon(R.drawable.pedia_content_back);
    setLeftBtnClickedListener(new ContentBackClickListener(this));
    String data = getIntent().getStringExtra("data");
    // If the JSON from the list screen already has a "content" key, the article row shows before
    // the detail arrives.
    this.post = JSON.parseObject(data);
    this.listView = ((XListView)findViewById(R.id.pedia_content_list));
    this.listView.setPullLoadEnable(true);
    // Only pull-up load-more is active; onRefresh is empty.
    this.listView.setPullRefreshEnable(false);
    this.listView.setXListViewListener(this);
    this.commentEdit = ((EditText)findViewById(R.id.pedia_comment_edit));
    this.sendButton = ((ImageButton)findViewById(R.id.pedia_send_btn));
    this.replyButton = ((Button)findViewById(R.id.pedia_emoji_btn));
    this.emptyView = findViewById(R.id.pedia_emoji_panel);
    // replyList must exist before the adapter is built, because the adapter keeps this reference.
    this.replyList = new JSONArray();
    this.adapter = new DiseaseContentAdapter(this, this.replyList);
    this.listView.setAdapter(this.adapter);
    int postId = this.post.getIntValue("post_id");
    // No comments are requested here. Page 0 comes with the first load-more pull.
    ApiClient.getInstance().getThreadDetail(postId, new PostDetailCallback(this));
    this.sendButton.setOnClickListener(new SendButtonClickListener(this));
    this.replyButton.setOnTouchListener(new ReplyButtonTouchListener(this));
    this.replyButton.setOnClickListener(new ReplyButtonClickListener(this));
    this.commentEdit.setOnTouchListener(new CommentEditTouchListener(this));
  }

  @Override
  public void onRefresh()
  {
  }

  @Override
  public void onLoadMore() {
    // page is passed as it stands; ReplyListCallback advances it.
    loadData(this.page);
  }

  /**
   * Receives REPLIES_LOADED after each comment-page response, on the thread it was bound to.
   */
  Handler handler;
  /**
   * Handed to the emoji popup when the popup is first created.
   */
  EmojiSelectListener callback;

  /** Leaves the article. */
  static class ContentBackClickListener implements View.OnClickListener {
    private final DiseaseContentActivity activity;

    ContentBackClickListener(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public void onClick(View v) {
      activity.finish();
    }
  }

  /** The article's detail (its text and author) takes the place of the row it was opened from. */
  static class PostDetailCallback implements ResponseCallback {
    private final DiseaseContentActivity activity;

    PostDetailCallback(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public void execute(int status, String body, List<Cookie> cookies) {
      activity.dismissProgress();
      JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
      // A non-OK status, or any code other than 1 in the body, keeps the article from the intent
      // and only shows a toast.
      if (json == null || json.getIntValue("code") != 1) {
        Toast.makeText(activity, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
        return;
      }
      // post becomes the response's data object. If that object lacks "content", the adapter drops
      // the article row.
      activity.post = json.getJSONObject("data");
      activity.adapter.notifyDataSetChanged();
    }
  }

  /** A page of comments: added after those shown; page moves on to the next one. */
  static class ReplyListCallback implements ResponseCallback {
    private final DiseaseContentActivity activity;

    ReplyListCallback(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public void execute(int status, String body, List<Cookie> cookies) {
      activity.dismissProgress();
      // data stays null on a bad status, and then no toast appears. An empty page shows "no more"
      // and leaves page unchanged, so the next pull asks for the same page again.
      JSONArray data = status == ApiClient.STATUS_OK ? JSON.parseObject(body).getJSONArray("data") : null;
      if (data != null && data.size() > 0) {
        activity.replyList.addAll(data);
        activity.page++;
      } else if (data != null) {
        Toast.makeText(activity, R.string.pedia_no_more_comments, Toast.LENGTH_SHORT).show();
      }
      // Sent on every outcome, so the load-more footer always stops.
      activity.handler.sendEmptyMessage(DiseaseContentHandler.REPLIES_LOADED);
    }
  }

  /** A comment is sent: the box is emptied and the comments load again from the first page. */
  static class PostReplyCallback implements ResponseCallback {
    private final DiseaseContentActivity activity;

    PostReplyCallback(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public void execute(int status, String body, List<Cookie> cookies) {
      activity.dismissProgress();
      JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
      // On failure, the server's msg is shown when the body parsed, otherwise the network hint.
      // The typed text stays in the box for another try.
      if (json == null || json.getIntValue("code") != 1) {
        Toast.makeText(activity, json == null ? activity.getString(R.string.prompt_connect_net_fail_hint)
            : json.getString("msg"), Toast.LENGTH_SHORT).show();
        return;
      }
      activity.commentEdit.setText("");
      activity.emptyView.setVisibility(View.GONE);
      activity.hideInputMethod(activity);
      Toast.makeText(activity, R.string.pedia_comment_sent, Toast.LENGTH_SHORT).show();
      // The list is emptied and redrawn before page 0 is fetched again. That fetch's callback sets
      // page to 1 if comments return.
      activity.replyList.clear();
      activity.adapter.notifyDataSetChanged();
      activity.page = 0;
      activity.loadData(0);
    }
  }

  /** The article first (once its detail is in), then its comments. */
  static class DiseaseContentAdapter extends BaseAdapter {
    private final DiseaseContentActivity activity;
    private final JSONArray replies;

    DiseaseContentAdapter(DiseaseContentActivity activity, JSONArray replies) {
      this.activity = activity;
      this.replies = replies;
    }

    private boolean hasDetail() {
      // The article row exists only once post has a "content" key.
      return activity.post != null && activity.post.containsKey("content");
    }

    public int getCount() {
      // With the detail loaded and 3 comments, the count is 1 + 3 = 4.
      return (hasDetail() ? 1 : 0) + replies.size();
    }

    public Object getItem(int position) {
      // Positions shift by one when the article row exists. With the detail, position 3 gives
      // replies[2]; without it, position 0 gives replies[0].
      return hasDetail() && position == 0 ? activity.post : replies.getJSONObject(position - (hasDetail() ? 1 : 0));
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView != null ? convertView
          : LayoutInflater.from(activity).inflate(R.layout.pedia_content_item, parent, false);
      JSONObject item = (JSONObject) getItem(position);
      // An identity check is enough, because getItem returns the post object itself for the
      // article row.
      boolean isPost = item == activity.post;
      TextView title = (TextView) row.findViewById(R.id.pedia_item_title);
      // Visibility is set on every bind because a recycled row may have shown either kind of item.
      title.setVisibility(isPost ? View.VISIBLE : View.GONE);
      title.setText(item.getString("title"));
      ((TextView) row.findViewById(R.id.pedia_item_user)).setText(item.getString("uname"));
      // The article uses post_time and comments use ctime. Both are seconds and are multiplied
      // into the milliseconds Date expects.
      long seconds = isPost ? item.getLongValue("post_time") : item.getLongValue("ctime");
      ((TextView) row.findViewById(R.id.pedia_item_time)).setText(DateFormatUtil.formatDate(new Date(seconds * 1000)));
      ((TextView) row.findViewById(R.id.pedia_item_content)).setText(
          ParseEmojiMsgUtil.getExpressionString(activity, Html.fromHtml(item.getString("content"))));
      // The content is parsed as HTML first, then passed through
      // ParseEmojiMsgUtil.getExpressionString for display.
      return row;
    }
  }

  /** Shows the comments loaded and ends the load-more. */
  static class DiseaseContentHandler extends Handler {
    static final int REPLIES_LOADED = 1;
    private final DiseaseContentActivity activity;

    DiseaseContentHandler(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      // msg.what is not checked; any message stops load-more and redraws the list.
      activity.listView.stopLoadMore();
      activity.adapter.notifyDataSetChanged();
    }
  }

  /** The send button. */
  static class SendButtonClickListener implements View.OnClickListener {
    private final DiseaseContentActivity activity;

    SendButtonClickListener(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public void onClick(View v) {
      activity.sendComment();
    }
  }

  /** The emoji button opens or closes the emoji panel below the box. */
  static class ReplyButtonClickListener implements View.OnClickListener {
    private final DiseaseContentActivity activity;

    ReplyButtonClickListener(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public void onClick(View v) {
      if (activity.replyLoader == null) {
        activity.replyLoader = new EmojiPopup(activity.context, activity.emptyView);
        activity.replyLoader.setEmojiSelectListener(activity.callback);
      }
      // The keyboard is hidden on every tap, whether the panel then opens or closes.
      activity.hideInputMethod(activity.context);
      activity.emptyView.setVisibility(activity.emptyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }

  /** Lets the emoji button show its pressed state; the tap itself goes to the click listener. */
  static class ReplyButtonTouchListener implements View.OnTouchListener {
    private final DiseaseContentActivity activity;

    ReplyButtonTouchListener(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
      v.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
      return false;
    }
  }

  /** Typing closes the emoji panel. */
  static class CommentEditTouchListener implements View.OnTouchListener {
    private final DiseaseContentActivity activity;

    CommentEditTouchListener(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
      activity.emptyView.setVisibility(View.GONE);
      // Returning false lets the EditText handle the touch normally, so it still takes focus and
      // input.
      return false;
    }
  }

  /** A picked emoji goes into the comment box at the cursor; delete takes the one before it. */
  static class ContentEmojiSelectListener implements EmojiSelectListener {
    private final DiseaseContentActivity activity;

    ContentEmojiSelectListener(DiseaseContentActivity activity) {
      this.activity = activity;
    }

    public void onEmojiSelected(SpannableString emoji) {
      EmojiPopup.insert(activity.commentEdit, emoji);
    }

    public void onDelete() {
      EmojiPopup.delete(activity.commentEdit);
    }
  }
}
