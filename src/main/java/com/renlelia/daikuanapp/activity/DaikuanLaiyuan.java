/*
 * Shows the entries that count toward the user's loan limit. It posts a JSON request with head
 * code "User_source" and the stored user id, parses the response body into LaiYuanBean rows for a
 * ListView, and shows a total of 500 per row. The user's name and avatar come from intent extras.
 * mData is shared: the network callback replaces it and the Adapter reads it on each layout, so a
 * fresh adapter is attached after every replacement to redraw the list.
 */
package com.renlelia.daikuanapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlelia.daikuanapp.Bean.LaiYuanBean;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.CircleImageView;
import com.renlelia.daikuanapp.utils.DateUtils;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DaikuanLaiyuan extends AppCompatActivity {

    private CircleImageView imghead;
    private ListView laiyuan;
    private TextView text3,laiyuan_total;
    /**
     * Starts empty, so the adapter attached in onCreate shows no rows until a response arrives.
     */
    private ArrayList<LaiYuanBean> mData = new ArrayList<>();
    /**
     * Row count times 500, shown with two decimals.
     */
    private double total;
    private String name,img;
    private ImageView edu_laiyuan;
    private Adapter adapter;
    private DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daikuan_laiyuan);
        // options must be built before displayImage uses it below.
        initImageLoader();
        imghead = (CircleImageView) findViewById(R.id.imghead);
        laiyuan = (ListView) findViewById(R.id.laiyuanList);
        text3 = (TextView) findViewById(R.id.text3);
        laiyuan_total = (TextView) findViewById(R.id.laiyuan_total);
        edu_laiyuan = (ImageView) findViewById(R.id.edu_laiyuan);

        Bundle bundle  = getIntent().getExtras();
        // Without extras, the heading and avatar keep whatever the layout defines.
        if(bundle != null){
            name = bundle.getString("name");
            img = bundle.getString("img");
            text3.setText(name+"的贷款额度为");
            ImageLoader.getInstance().displayImage(img,imghead,options);
        }

        // Asynchronous: this returns before any data arrives, and the list is filled later in
        // onSuccess.
        getData();
        edu_laiyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // Attaches an adapter over the still-empty mData; this local instance is separate from the
        // field that onSuccess replaces.
        Adapter adapter = new Adapter();
        laiyuan.setAdapter(adapter);
    }

    private void getData(){

        // With no network, only a toast is shown and no request is sent, so the list stays empty.
        if(!NetworkAvailable.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(),"请检查网络连接",Toast.LENGTH_SHORT).show();
        }else{
            LoadingDialog.showDialog(DaikuanLaiyuan.this);
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type","application/json;charset=utf-8");
            // The body is serialized as {"head":{"code":"User_source"},"field":{"uid":...}}.
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject field = new JSONObject();
            try {
                head.put("code","User_source");
                json.put("head",head);
                json.put("field",field);
                // uid is added after field has been placed in json; it still appears because json
                // holds the same field object and is only serialized at toString.
                field.put("uid", SPUtils.getUserId(getApplicationContext()));

                StringEntity stringEntity = new StringEntity(json.toString());
                params.setBodyEntity(stringEntity);
            }catch (Exception e){
                e.printStackTrace();
            }
            MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.loan-service.example/service.php", params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // Dismissed before parsing, so the dialog closes even when parsing throws a
                    // JSONException.
                    LoadingDialog.dismissDialog();
                    String s = responseInfo.result.toString();

                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject headObject = object.getJSONObject("head");
                        String res_code = headObject.getString("res_code");
                        // getString throws if res_msg or res_arg is missing, which sends control
                        // to the catch and leaves the list unchanged.
                        headObject.getString("res_msg");
                        headObject.getString("res_arg");
                        // Only result code "0000" updates the screen; any other code leaves it as
                        // it was, with no message.
                        if(res_code.equals("0000")){
                            String body = object.getString("body");
                            mData = (ArrayList<LaiYuanBean>) JSON.parseArray(body,LaiYuanBean.class);
                            adapter = new Adapter();
                            laiyuan.setAdapter(adapter);
                            // Each entry adds 500, e.g. 3 rows give 1500, which shows as
                            // "1500.00".
                            total = mData.size() * 500;
                            DecimalFormat myformat = new DecimalFormat("0.00");
                            String str = myformat.format(total);
                            laiyuan_total.setText(str);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failure only closes the dialog; the list and total stay as they were.
                    LoadingDialog.dismissDialog();
                }
            });

        }
    }

    /**
     * Reads mData on every call, so it must be reattached after mData is replaced.
     */
    private class Adapter extends BaseAdapter{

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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's ViewHolder from its tag and creates one only for newly
            // inflated rows, so findViewById runs once per row view.
            ViewHolder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.laiyuan_item,null);
                holder = new ViewHolder();
                holder.zhuceren_phone = (TextView)convertView.findViewById(R.id.zhuceren_phone);
                holder.zhucetime = (TextView) convertView.findViewById(R.id.zhucetimes);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.zhuceren_phone.setText(mData.get(position).getPhone());
            // addtime is formatted for display by DateUtils.timesOne.
            holder.zhucetime.setText(DateUtils.timesOne(mData.get(position).getAddtime()));
            return convertView;
        }

        class ViewHolder{
            TextView zhuceren_phone,zhucetime;
        }
    }
    /**
     * Builds the avatar display options: memory and disk caching, RGB_565 bitmaps, downsampling by
     * an integer factor, and a corner radius of 0.
     */
    public void initImageLoader() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(0))// 是否设置为圆角，弧度为多少
                .build();// 构建完成

    }
}
