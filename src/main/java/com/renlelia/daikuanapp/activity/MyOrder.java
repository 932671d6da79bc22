/*
 * Shows the logged-in user's orders and lets them delete an order or open its detail screen.
 * onResume calls getData, which posts a User_allorder JSON request and, when the reply code is
 * "0000", replaces mData with the parsed body and attaches a new Adapter, so the list reloads each
 * time the activity comes to the front, including on return from OrderDetail. Pull-down clears and
 * refetches as well, and both pull directions stop the spinner through FinishRefresh after a fixed
 * delay, not when the request finishes. Deleting a row posts User_orderdel and, on success, calls
 * getData again so the list follows the server.
 */
package com.renlelia.daikuanapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlelia.daikuanapp.Bean.OrderBean;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.DateUtils;
import com.renlelia.daikuanapp.utils.LoadingDialog;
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

public class MyOrder extends AppCompatActivity {

    private MyListView order_list;
    /**
     * Shared between getData, which reassigns it, and Adapter, which reads the field on every
     * call, so the adapter always sees whichever list was assigned last.
     */
    private ArrayList<OrderBean> mData=new ArrayList<OrderBean>();
    private DisplayImageOptions options;
    private Adapter adapter;
    private ImageView my_orderBack;
    private PullToRefreshScrollView order_scorll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // Builds the options every row's image load passes, so it has to run before any data can
        // be bound.
        initImageLoader();
        my_orderBack = (ImageView) findViewById(R.id.my_orderBack);
        order_scorll = (PullToRefreshScrollView) findViewById(R.id.order_scorll);
        order_list = (MyListView) findViewById(R.id.order_list);
        //========================上拉加载，下拉刷新================================
        order_scorll.setMode(PullToRefreshBase.Mode.BOTH);
        order_scorll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mData.clear();
                // getData returns before the reply arrives, so the spinner is stopped by
                // FinishRefresh's timer, not by the response.
                getData();

                new FinishRefresh().execute();
            }

            // 上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // No further page is requested here, so pull-up only shows the spinner for the
                // delay.
                new FinishRefresh().execute();

            }
        });

        my_orderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sleeps 2000 ms off the UI thread, then calls onRefreshComplete from onPostExecute on the UI
     * thread, so the refresh indicator always stays for about two seconds however long the request
     * takes.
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
            order_scorll.onRefreshComplete();
        }
    }

    //==========================订单列表数据=================================
    private void getData()
    {
        LoadingDialog.showDialog(this);
        // Emptying the list and notifying before the request keeps stale rows from showing while
        // the reply is pending, and it also leaves the list empty if the request fails.
        mData.clear();
        if(adapter!=null) adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "User_allorder");
            json.put("head", head);
            json.put("field", field);
            // field is filled after being put into json. This still works because json holds that
            // same object and is only serialised at toString. The body becomes
            // {"head":{"code":"User_allorder"},"field":{"uid":...,"type":"0"}}.
            field.put("uid", SPUtils.getUserId(getApplicationContext()));
            field.put("type", "0");
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                "https://www.service-host.example/service.php", params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        // The loading dialog is dismissed on each outcome: a good reply, a parse
                        // error or a network failure.
                        LoadingDialog.dismissDialog();
                        String s = responseInfo.result.toString() ;
                        try {
                            JSONObject json = new JSONObject(s);
                            JSONObject jo = json.getJSONObject("head");
                            String res_code = jo.getString("res_code");
                            String res_msg = jo.getString("res_msg");
                            String res_arg = jo.getString("res_arg");
                            // Only "0000" counts as success. Any other code leaves the list empty,
                            // as cleared above, and shows no message.
                            if(res_code.equals("0000"))
                            {
                                String body = json.getString("body");
                                // mData is replaced rather than filled, and a new Adapter is
                                // attached on every load, so no earlier adapter keeps a stale
                                // list.
                                mData = (ArrayList<OrderBean>) JSON.parseArray(body, OrderBean.class);
                                adapter=new Adapter();
                                order_list.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            LoadingDialog.dismissDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LoadingDialog.dismissDialog();
                    }
                });
    }
    public void initImageLoader() {
        // RGB_565 stores two bytes per pixel instead of four. A RoundedBitmapDisplayer radius of 0
        // gives square corners, and both memory and disk caching are on.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(false).delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    /**
     * Reads mData directly instead of holding its own copy. getItem and getItemId both return the
     * position, not the bean.
     */
    private class Adapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A newly inflated row caches its child lookups in a ViewHolder stored as the tag. A
            // recycled row reads them back, so findViewById runs only once per row view.
            if(convertView==null)
            {
                convertView=LayoutInflater.from(MyOrder.this.getApplicationContext()).inflate(R.layout.order_item, null);
                viewHolder=new ViewHolder();
                viewHolder.img=(ImageView)convertView.findViewById(R.id.order_img);
                viewHolder.name=(TextView)convertView.findViewById(R.id.order_name);
                viewHolder.time=(TextView)convertView.findViewById(R.id.order_time);
                viewHolder.price=(TextView)convertView.findViewById(R.id.order_price);
                viewHolder.status=(TextView)convertView.findViewById(R.id.order_status);
                viewHolder.quxiao=(LinearLayout)convertView.findViewById(R.id.quxiaolayout);
                viewHolder.weiquxiao=(LinearLayout)convertView.findViewById(R.id.weiquxiaolayout);
                viewHolder.order_delete=(ImageView)convertView.findViewById(R.id.order_delete);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder=(ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(mData.get(position).getGoods_title());
            // The total string is shown after a yen sign as it is, for example "199.00" shows as
            // "¥199.00".
            viewHolder.price.setText("¥"+mData.get(position).getTotal());
            viewHolder.time.setText(DateUtils.timesOne(mData.get(position).getAddtime()));


            //1.未付款；2.已付款；3.交易取消；4.交易完成
            if (mData.get(position).getStatus().equals("1")) {
                viewHolder.status.setText("待付款");
                viewHolder.weiquxiao.setVisibility(View.VISIBLE);
                viewHolder.quxiao.setVisibility(View.GONE);
            }else if (mData.get(position).getStatus().equals("2")){
                viewHolder.status.setText("已付款");
                viewHolder.weiquxiao.setVisibility(View.VISIBLE);
                viewHolder.quxiao.setVisibility(View.GONE);
            }else if (mData.get(position).getStatus().equals("3")){
                viewHolder.weiquxiao.setVisibility(View.GONE);
                viewHolder.quxiao.setVisibility(View.VISIBLE);
            }else if (mData.get(position).getStatus().equals("4")){
                viewHolder.status.setText("交易完成");
                viewHolder.weiquxiao.setVisibility(View.VISIBLE);
                viewHolder.quxiao.setVisibility(View.GONE);
            }
            // Uses the shared options. Because resetViewBeforeLoading is false, a recycled
            // ImageView keeps its old bitmap until the new image arrives.
            ImageLoader.getInstance().displayImage(mData.get(position).getImgs(), viewHolder.img, options);
            // A new listener is set on every bind so it captures the current position. The confirm
            // dialog and delete() both act on that row's bean.
            viewHolder.order_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nothing is sent unless the positive button is pressed. The negative button
                    // only closes the dialog.
                    new AlertDialog.Builder(MyOrder.this)
                            .setTitle("删除")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    delete();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).show();
                }
                //删除订单接口
                private void delete()
                {
                    RequestParams params = new RequestParams();
                    params.addHeader("Content-Type","application/json;charset=utf-8");
                    JSONObject json = new JSONObject();
                    JSONObject head = new JSONObject();
                    JSONObject field = new JSONObject();
                    try {
                        head.put("code", "User_orderdel");
                        json.put("head", head);
                        json.put("field", field);
                        field.put("uid", SPUtils.getUserId(getApplicationContext()));
                        // Same envelope as the list request, but with code User_orderdel and the
                        // ordersn of the bound row read at the moment of deletion.
                        field.put("ordersn", mData.get(position).getOrdersn());
                        StringEntity stringEntity = new StringEntity(json.toString());
                        params.setBodyEntity(stringEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                            "https://www.service-host.example/service.php", params, new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    String s = responseInfo.result.toString() ;
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        JSONObject jo = json.getJSONObject("head");
                                        String res_code = jo.getString("res_code");
                                        String res_msg = jo.getString("res_msg");
                                        String res_arg = jo.getString("res_arg");
                                        // On success the whole list is fetched again through
                                        // getData, which shows the loading dialog and rebuilds the
                                        // adapter. Any other code shows the server's res_arg text
                                        // as a toast.
                                        if(res_code.equals("0000"))
                                        {
                                            getData();
                                        }
                                        else {
                                            Toast.makeText(MyOrder.this, res_arg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse error and a network failure both show the same
                                        // inter_error string.
                                        Toast.makeText(MyOrder.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    Toast.makeText(MyOrder.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
            // Tapping the row opens OrderDetail with the order number under the "Ordersn" extra.
            // The list reloads in onResume when the user comes back.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getApplicationContext(), OrderDetail.class);
                    intent.putExtra("Ordersn", mData.get(position).getOrdersn());

                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Holds a row's child views so recycled rows can be rebound without searching again.
         */
        class ViewHolder
        {
            ImageView img,order_delete;
            TextView name,time,price,status;
            LinearLayout quxiao,weiquxiao;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this call is the first load as well as the
        // reload after returning from another screen.
        getData();
    }
}
