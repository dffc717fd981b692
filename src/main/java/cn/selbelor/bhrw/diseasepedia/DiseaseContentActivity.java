package cn.selbelor.bhrw.diseasepedia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.EmojiMessageConverter;
import cn.selbelor.bhrw.community.EmojiPopup;
import cn.selbelor.bhrw.community.EmojiSelectListener;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

/**
 * Shows one post's replies with a comment box. Replies load only by pulling up, because onCreate
 * turns pull-to-refresh off.
 */
public class DiseaseContentActivity extends BaseActivity implements XListViewListener
{
  Context context;
  int page;
  XListView listView;
  DiseaseContentAdapter adapter;
  com.a.a.b dataList;
  MyProgressDialog progressDialog;
  EditText commentEdit;
  com.a.a.b replyList;
  private ImageButton sendButton;
  com.a.a.e post;
  View emptyView;
  EmojiPopup replyLoader;
  private final int requestCode = 4102;
  private Button replyButton;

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
   * Builds the dialog lazily and reuses it until dismissProgress clears the field, so repeated
   * calls show a single dialog.
   */
  final void showProgress()
  {
    if (this.progressDialog == null) {
      this.progressDialog = MyProgressDialog.createDialog(this);
    }
    this.progressDialog.show();
  }

  /**
   * Both ids come from the post parsed in onCreate, so this must not run before onCreate has set
   * post. The page number is passed through unchanged.
   */
  private void loadData(int paramInt)
  {
    int i = this.post.f("weiba_id");
    int j = this.post.f("post_id");
    ApiClient.getInstance().getReplyList(i, j, paramInt, new ReplyListCallback(this));
  }

  /**
   * Clearing the field after dismissing makes the next showProgress build a fresh dialog.
   */
  void dismissProgress()
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  void sendComment()
  {
    String str = this.commentEdit.getText().toString();
    // Blank or whitespace-only input only shows a toast, and nothing is sent.
    if (str.trim().equals("")) {
      Toast.makeText(this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01", 0).show();
    } else {
      // Emoji placeholders such as [..] are converted before sending
      if (str.contains("[") && str.contains("]")) {
        // The conversion reads the editor's text again, not str, and its result replaces str
        // entirely.
        String msg = ParseEmojiMsgUtil.convertToMsg(this.commentEdit.getText(), this.context);
        str = EmojiMessageConverter.getInstance(this.context).convert(msg);
      }
      showProgress();
      // The untrimmed text is sent. The progress dialog is left showing here.
      ApiClient.getInstance().postReply(this.post.f("post_id"), str, 0, new PostReplyCallback(this));
    }
  }

  public final void hideInputMethod(Context paramContext)
  {
    // Any failure is logged and skipped, such as getCurrentFocus() returning null when nothing has
    // focus, or a context that is not an Activity. Flag 2 is HIDE_NOT_ALWAYS.
    try {
      ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(
        ((Activity)paramContext).getCurrentFocus().getWindowToken(), 2);
    } catch (Exception localException) {
      Log.e("ERROR", "hideInputManager Catch error,skip it!", localException);
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(2130903101);
    showProgress();
    this.context = this;
    setCenterTitle(2131427811);
    setLeftIcon(2130837703);
    setLeftBtnClickedListener(new ContentBackClickListener(this));
    // The "data" extra must be present. The post parsed from it supplies the ids for every later
    // request.
    String str = getIntent().getStringExtra("data");
    this.post = com.a.a.a.a(str);
    this.listView = ((XListView)findViewById(2131099844));
    this.listView.setPullLoadEnable(true);
    this.listView.setPullRefreshEnable(false);
    this.listView.setXListViewListener(this);
    this.commentEdit = ((EditText)findViewById(2131099845));
    this.sendButton = ((ImageButton)findViewById(2131099846));
    this.replyButton = ((Button)findViewById(2131099847));
    this.emptyView = findViewById(2131099848);
    this.adapter = new DiseaseContentAdapter(this, this.replyList);
    this.listView.setAdapter(this.adapter);
    this.replyList = new com.a.a.b();
    int i = this.post.f("post_id");
    ApiClient.getInstance().getPostDetail(i, new PostDetailCallback(this));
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
    // page is passed as it stands, and nothing in this class advances it.
    loadData(this.page);
  }

  Handler handler;
  EmojiSelectListener callback;
}
