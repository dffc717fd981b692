/*
 * Lists disease-encyclopedia articles for the disease type stored in the user session, under a
 * header image chosen by that type. onCreate sizes the header, wires the list and requests the
 * first page. Each load-more asks for page + 1, and ArticleListCallback appends the result and
 * advances page. List redraws and the end of pull animations go through DiseasePediaHandler.
 * Tapping an article opens DiseaseContentActivity with that article's JSON.
 */
package cn.selbelor.bhrw.diseasepedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.apache.http.cookie.Cookie;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DiseasePediaActivity extends BaseActivity
  implements XListViewListener
{
  static final String TAG = DiseasePediaActivity.class.getSimpleName();
  private ImageView headerImage = null;
  XListView listView = null;
  ArticleListAdapter adapter = null;
  /**
   * Articles shown. The adapter shares this array, so it is only appended to.
   */
  JSONArray dataList = new JSONArray();
  MyProgressDialog progressDialog = null;
  /**
   * Number of the last page loaded, or 0 before any. Requests always send page + 1.
   */
  int page = 0;
  Handler handler = new DiseasePediaHandler(this);
  JSONArray itemList = new JSONArray();

  private void loadData(int page) {
    // The session's disease type must be a decimal number string; Integer.parseInt throws
    // NumberFormatException otherwise.
    int diseaseType = Integer.parseInt(new UserSession(this).getDiseaseType());
    ApiClient.getInstance().getArticleList(diseaseType, page, new ArticleListCallback(this));
  }

  void dismissProgress()
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_disease_pedia);
    setCenterTitle(R.string.disease_pedia_title);
    setLeftIcon(R.drawable.pedia_back);
    setLeftBtnClickedListener(new PediaBackClickListener(this));
    this.headerImage = ((ImageView)findViewById(R.id.pedia_header_image));
    int headerId;
    // Types 12 to 22 each have their own header image. Any other number falls back to the type-12
    // image.
    switch (Integer.parseInt(new UserSession(this).getDiseaseType()))
    {
    case 12:
      headerId = R.drawable.pedia_header_12;
      break;
    case 13:
      headerId = R.drawable.pedia_header_13;
      break;
    case 14:
      headerId = R.drawable.pedia_header_14;
      break;
    case 15:
      headerId = R.drawable.pedia_header_15;
      break;
    case 16:
      headerId = R.drawable.pedia_header_16;
      break;
    case 17:
      headerId = R.drawable.pedia_header_17;
      break;
    case 18:
      headerId = R.drawable.pedia_header_18;
      break;
    case 19:
      headerId = R.drawable.pedia_header_19;
      break;
    case 20:
      headerId = R.drawable.pedia_header_20;
      break;
    case 21:
      headerId = R.drawable.pedia_header_21;
      break;
    case 22:
      headerId = R.drawable.pedia_header_22;
      break;
    default:
      headerId = R.drawable.pedia_header_12;
    }

    this.headerImage.setImageResource(headerId);
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager)getSystemService("window");
    windowManager.getDefaultDisplay().getMetrics(metrics);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.headerImage.getLayoutParams());
    params.width = metrics.widthPixels;
    // The header spans the screen width at a height of width / 2.6, truncated. For example, 1080
    // px wide gives 415 px tall.
    params.height = ((int)(metrics.widthPixels / 2.6F));
    this.headerImage.setLayoutParams(params);
    this.listView = ((XListView)findViewById(R.id.pedia_list));
    this.listView.setPullLoadEnable(true);
    this.listView.setPullRefreshEnable(true);
    this.listView.setXListViewListener(this);
    this.listView.setOnItemClickListener(new ArticleItemClickListener(this));
    this.adapter = new ArticleListAdapter(this, this.dataList);
    this.listView.setAdapter(this.adapter);
    if (this.progressDialog == null) {
      this.progressDialog = MyProgressDialog.createDialog(this);
    }
    this.progressDialog.show();
    // page is 0 here, so page 1 is requested first.
    loadData(this.page + 1);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public void onRefresh()
  {
    // A pull-down only ends its animation after 3100 ms; no articles are reloaded.
    this.handler.sendEmptyMessageDelayed(4097, 3100L);
  }

  @Override
  public void onLoadMore()
  {
    // The footer stops after 3100 ms regardless of the request. The list itself redraws when the
    // callback posts LOADED.
    this.handler.sendEmptyMessageDelayed(4098, 3100L);
    loadData(this.page + 1);
  }

  /**
   * A page of articles ({code, data:[{post_id, weiba_id, title, content}]}): they are added to the
   * list, and page becomes the page just loaded, so the next load-more asks for the one after it.
   */
  static class ArticleListCallback implements ResponseCallback {
    private final DiseasePediaActivity activity;

    ArticleListCallback(DiseasePediaActivity activity) {
      this.activity = activity;
    }

    public void execute(int status, String body, List<Cookie> cookies) {
      activity.dismissProgress();
      // On a bad status page is unchanged, so the next load-more requests the same page again.
      if (status != ApiClient.STATUS_OK) {
        Toast.makeText(activity, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
        return;
      }
      JSONArray data = JSON.parseObject(body).getJSONArray("data");
      // An empty page adds nothing and leaves page as it is, but LOADED is still sent.
      if (data != null && data.size() > 0) {
        activity.dataList.addAll(data);
        activity.page++;
      }
      activity.handler.sendEmptyMessage(DiseasePediaHandler.LOADED);
    }
  }

  /** The articles: title and the start of the text. */
  static class ArticleListAdapter extends BaseAdapter {
    private final DiseasePediaActivity activity;
    private final JSONArray articles;

    ArticleListAdapter(DiseasePediaActivity activity, JSONArray articles) {
      this.activity = activity;
      this.articles = articles;
    }

    public int getCount() {
      return articles.size();
    }

    public Object getItem(int position) {
      return articles.getJSONObject(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView != null ? convertView
          : LayoutInflater.from(activity).inflate(R.layout.pedia_article_item, parent, false);
      JSONObject article = articles.getJSONObject(position);
      ((TextView) row.findViewById(R.id.pedia_article_title)).setText(article.getString("title"));
      ((TextView) row.findViewById(R.id.pedia_article_summary)).setText(
          Html.fromHtml(article.getString("content")).toString().trim());
      return row;
    }
  }

  /** Opens an article: its JSON goes as "data" (the list's first row is the pull header). */
  static class ArticleItemClickListener implements AdapterView.OnItemClickListener {
    private final DiseasePediaActivity activity;

    ArticleItemClickListener(DiseasePediaActivity activity) {
      this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Position 1 maps to dataList index 0. The article travels as a JSON string and is parsed
      // again by the content screen.
      JSONObject article = activity.dataList.getJSONObject(position - 1);
      activity.startActivity(new Intent(activity, DiseaseContentActivity.class)
          .putExtra("data", article.toJSONString()));
    }
  }

  /** 4097 ends a pull-down, 4098 a load-more; LOADED shows the articles. */
  static class DiseasePediaHandler extends Handler {
    static final int LOADED = 1;
    private final DiseasePediaActivity activity;

    DiseasePediaHandler(DiseasePediaActivity activity) {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 4097) {
        activity.listView.stopRefresh();
      } else if (msg.what == 4098) {
        activity.listView.stopLoadMore();
      } else if (msg.what == LOADED) {
        activity.adapter.notifyDataSetChanged();
      }
    }
  }

  static class PediaBackClickListener implements View.OnClickListener {
    private final DiseasePediaActivity activity;

    PediaBackClickListener(DiseasePediaActivity activity) {
      this.activity = activity;
    }

    public void onClick(View v) {
      activity.finish();
    }
  }
}
