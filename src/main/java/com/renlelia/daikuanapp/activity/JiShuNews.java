/*
 * Shows a paged news list for the category passed in as "cid", titled with the "name" extra, under
 * a single banner image. getJishuImg loads the banner once. getData fetches page number and
 * appends the results to news, which ListAdapter renders inside the scroll view. Pull-down clears
 * the list and reloads page 1; pull-up advances to the next page. Both end the refresh indicator
 * through FinishRefresh after a fixed delay. Banner and row taps check login first: logged-out
 * users go to Login, members with flag "0" go to HuiyuanTishi, and everyone else sees the content.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlelia.daikuanapp.Bean.BannerData;
import com.renlelia.daikuanapp.Bean.TuijianBean;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.MyListView;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技术资讯 新闻列表
 */
public class JiShuNews extends AppCompatActivity {

    /**
     * Both stay null when there are no extras. org.json's put with a null value removes the key,
     * so cid is then left out of the request.
     */
    private String cid , name ;
    /**
     * Page sent as "page", starting at 1. It is raised before a pull-up request and lowered again
     * if that request fails.
     */
    private int number = 1;
    /**
     * Sent unchanged as "offset" with every list request.
     */
    private String offset = "10";
    private ImageView jishunew_back , jishu_banner;
    private MyListView newlist;
    private TextView jishutitle;
    private ListAdapter adapter;
    private PullToRefreshScrollView jishuscroll;
    /**
     * Holds every loaded page in arrival order. It is cleared only on pull-down.
     */
    private ArrayList<TuijianBean> news = new ArrayList<>();
    /**
     * Banner entries, replaced as a whole by each successful banner reply. Only the first entry is
     * used.
     */
    private ArrayList<BannerData> js = new ArrayList<>();
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_shu_news);
        initImageLoader();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            cid = bundle.getString("cid");
            name = bundle.getString("name");
        }
        newlist = (MyListView) findViewById(R.id.newlist);
        jishu_banner = (ImageView) findViewById(R.id.jishu_banner);
        jishunew_back = (ImageView) findViewById(R.id.jishunew_back);
        jishutitle = (TextView) findViewById(R.id.jishutitle);
        jishuscroll = (PullToRefreshScrollView) findViewById(R.id.jishuscroll);
        jishutitle.setText(name);
        // BOTH enables pull-down and pull-up on the same view.
        jishuscroll.setMode(PullToRefreshBase.Mode.BOTH);
        jishuscroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying before the request removes stale rows right away. number
                // is reset so the reply's page 1 lands in an empty list.
                news.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                number = 1;
                getData();
                // The indicator closes after two seconds whether or not the request has answered.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Example: after the first load number is 1. Pull-up makes it 2 and requests page
                // "2"; on failure onFailure puts it back to 1.
                number++;
                getData();
                new FinishRefresh().execute();
            }
        });
        // The banner and list requests run at the same time and do not depend on each other's
        // order.
        getJishuImg();
        getData();
        jishunew_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getJishuImg() {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_ads");
            json.put("head", head);
            json.put("field", field);
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.
                        HttpMethod.POST, "https://www.loan-service.example/service.php",
                params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        String result = responseInfo.result.toString();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            JSONObject head  = json.getJSONObject("head");
                            String res_code = head.getString("res_code");
                            String res_msg = head.getString("res_msg");
                            String res_arg = head.getString("res_arg");
                            if(res_code.equals("0000")){
                                String body = json.getString("body");
                                // Parses the body string as a JSON array of BannerData.
                                js = (ArrayList<BannerData>) JSON.parseArray(body, BannerData.class);
                                if(js.size()>0){
                                    // Uses the options built by initImageLoader, which is why
                                    // onCreate calls that first.
                                    ImageLoader.getInstance().displayImage(js.get(0).getImgurl(), jishu_banner, options);
                                    jishu_banner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (SPUtils.getLogin(getApplicationContext())) {
                                                // Checked at tap time, so a login or membership
                                                // change after loading takes effect without
                                                // reloading.
                                                if (SPUtils.getMember(getApplicationContext()).equals("0")) {
                                                    startActivity(new Intent(getApplicationContext(), HuiyuanTishi.class));
                                                } else {
                                                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                                                    // Reads js at tap time, so a later banner reply that
                                                    // replaces js changes which link opens.
                                                    intent.putExtra("url",js.get(0).getLink());
                                                    startActivity(intent);
                                                }
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), Login.class));
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed banner request is ignored: the image keeps its layout default and
                    // gets no click listener.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_newlist");
            json.put("head", head);
            json.put("field", field);
            // These keys are added after field was placed into json, yet they still reach the
            // body. json holds the same object and is serialized afterwards.
            field.put("cid",cid);
            // Sent as a string, e.g. page 3 becomes "3".
            field.put("page",number+"");
            field.put("offset",offset);
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.
                        HttpMethod.POST, "https://www.loan-service.example/service.php",
                params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        String result = responseInfo.result.toString();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            JSONObject head  = json.getJSONObject("head");
                            String res_code = head.getString("res_code");
                            String res_msg = head.getString("res_msg");
                            String res_arg = head.getString("res_arg");
                            if(res_code.equals("0000")){
                                String body = json.getString("body");
                                // The body is a JSON array of TuijianBean, appended after the rows
                                // already loaded.
                                ArrayList<TuijianBean> data = (ArrayList<TuijianBean>) JSON.parseArray(body, TuijianBean.class);
                                news.addAll(data);
                                // A new adapter is created and set on every reply. It reads news
                                // directly, so all accumulated pages show, not just the latest
                                // one.
                                adapter = new ListAdapter();
                                newlist.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Undoes the pull-up increment so the next pull-up asks for the same page
                        // again. Page 1 never drops below 1.
                        if (number > 1) number--;
                    }
                });
    }

    public void initImageLoader() {
        // Caches in memory and on disk and decodes to RGB_565, which uses two bytes per pixel.
        // RoundedBitmapDisplayer with radius 0 draws square corners.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    /**
     * Waits 2000 ms on a background thread. onPostExecute then ends the refresh on the UI thread,
     * where the view must be touched.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            jishuscroll.onRefreshComplete();
        }
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return news.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index itself, not the TuijianBean at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // holder is kept as the tag for reuse.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.news_item, null);
                holder = new ViewHolder();
                holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
                holder.news_times = (TextView) convertView.findViewById(R.id.news_times);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both texts are overwritten on every bind, so a recycled row never shows its previous
            // item.
            holder.news_title.setText(news.get(position).getTitle());
            holder.news_times.setText(news.get(position).getPublished());

            // A fresh listener is set on every bind, capturing the current position, so a recycled
            // row opens the item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(SPUtils.getLogin(getApplicationContext())){
                        if(SPUtils.getMember(getApplicationContext()).equals("0")){
                            startActivity(new Intent(getApplicationContext(), HuiyuanTishi.class));
                        }else {
                            Intent intent = new Intent(getApplicationContext(),JishuXiangqing.class);
                            // JishuXiangqing reads this back as a String under the same "id" key.
                            intent.putExtra("id", news.get(position).getId());
                            startActivity(intent);
                        }
                    }else {
                        startActivity(new Intent(getApplicationContext(),Login.class));
                    }

                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView news_title, news_times;

        }
    }
}
