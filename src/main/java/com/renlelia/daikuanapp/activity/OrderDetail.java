/*
 * Shows one order, found by the Ordersn extra, and lets the user cancel it or pay for it. Each
 * request posts a JSON body of the form {head:{code}, field:{...}} through the shared MyApp
 * HttpUtils. Each reply is judged by head.res_code, where "0000" means success. onResume calls
 * getData, so the status, receiver, courier and image are reloaded on the first show and on every
 * return to this screen. Paying has two steps: getPay fetches a payment string from the server,
 * then a worker thread hands it to PayTask and posts the outcome to handler, which shows it on the
 * main thread.
 */
package com.renlelia.daikuanapp.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renlelia.daikuanapp.Bean.PayResult;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.DateUtils;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends AppCompatActivity{

    private ImageView orderdetail_img;
    private TextView orderdetail_status;
    private TextView orderdetail_number;
    private TextView orderdetail_title;
    private TextView orderdetail_detail;
    private TextView orderdetail_price;
    private TextView orderdetail_name;
    private TextView orderdetail_phone;
    private TextView orderdetail_address;
    private TextView orderdetail_time;
    private TextView orderdetail_total;
    private ImageView ordder_detailback;
    private Button quxiao_order;
    /**
     * Order number read from the launch Intent in onCreate; it stays null when the Intent carried
     * no extras. Every request sends it as field.ordersn.
     */
    private String Ordersn;
    private Button quzhifu_bt;//去支付按钮
    /**
     * Payment area that getData hides for a paid or cancelled order, and that quxiao hides after a
     * successful cancel.
     */
    private LinearLayout zhifulayout;
    private TextView kuaidi_number;//快递单号
    private TextView kuaidi_company;//快递公司
    private DisplayImageOptions options;
    /**
     * Payment string from the last successful getPay reply, with quotes already converted. It is
     * assigned before the pay thread starts, so that thread always sees the value.
     */
    private String newstring;

    /**
     * Builds the display options for the product thumbnail. onCreate calls it before onResume can
     * run getData, so options is set when displayImage uses it. A radius of 0 gives square
     * corners, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    public void initImageLoader() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片的解码类型
                .resetViewBeforeLoading(false)//设置图片在下载前是否重置，复位
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(0))//是否设置为圆角，弧度为多少
                .build();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        initImageLoader();
        // Extras may be absent; in that case Ordersn keeps its null value.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Ordersn = b.getString("Ordersn");
        }
        // init must run before the listener is attached below, because init is what assigns
        // quxiao_order.
        init();
        quxiao_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quxiao();
            }
        });
    }

    /**
     * Asks the server to cancel this order with code User_orderqx and the stored user id. On
     * success the page is switched to the cancelled look locally rather than reloaded; otherwise
     * res_arg is shown.
     */
    private void quxiao() {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type","application/json;charset=utf-8");
        JSONObject par = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();

        try {
            head.put("code", "User_orderqx");
            par.put("head", head);
            // field is attached before it is filled. This still works because par holds a
            // reference to the same JSONObject, so the later puts appear in par.toString().
            par.put("field",field);
            field.put("uid", SPUtils.getUserId(getApplicationContext()));
            field.put("ordersn",Ordersn);
            // If building the body throws, the exception is only printed and the send below still
            // runs.
            StringEntity requestEntity = new StringEntity(par.toString());
            params.setBodyEntity(requestEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.service.example/service.php",params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = responseInfo.result.toString();

                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject head = jo.getJSONObject("head");
                    String res_code = head.getString("res_code");
                    String res_msg = head.getString("res_msg");
                    String res_arg = head.getString("res_arg");
                    // Produces the same display that getData gives for status "3": the text is
                    // grayed and the payment area is hidden.
                    if (res_code.equals("0000")) {
                        orderdetail_status.setText("已取消");
                        orderdetail_status.setTextColor(getResources().getColor(R.color.gray));
                        zhifulayout.setVisibility(View.GONE);
                    } else {
                        // res_arg, not res_msg, carries the text shown to the user.
                        Toast.makeText(OrderDetail.this, res_arg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks head or one of its three keys, ends
                    // up here and shows the generic network-error string.
                    Toast.makeText(OrderDetail.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    //从服务器获取相对应的支付信息 然后通过支付宝去支付
    private void getPay() {
        // Only ordersn is sent, with code Alipay_index; unlike the other two requests, no user id
        // is included.
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type","application/json;charset=utf-8");
        JSONObject par = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();

        try {
            head.put("code", "Alipay_index");
            par.put("head", head);
            par.put("field",field);
            field.put("ordersn",Ordersn);
            StringEntity requestEntity = new StringEntity(par.toString());
            params.setBodyEntity(requestEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.service.example/service.php",params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = responseInfo.result.toString();

                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject head = jo.getJSONObject("head");
                    String res_code = head.getString("res_code");
                    String res_msg = head.getString("res_msg");
                    String res_arg = head.getString("res_arg");
                    if (res_code.equals("0000")) {
                        // body must be an array whose first element is a string holding the
                        // payment parameters.
                        JSONArray jb = jo.getJSONArray("body");
                        String info = (String) jb.get(0);
                        // Every single quote becomes a double quote before paying, for example 'x'
                        // becomes "x".
                        newstring = info.replace("'","\"");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the payment flow ends, which is why it
                                // runs on this separate thread and not in the HTTP callback.
                                PayTask alipay = new PayTask(OrderDetail.this);
                                String result = alipay.pay(newstring,true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The result goes through handler because the Toasts in
                                // handleMessage must run on the main thread where handler was
                                // created.
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(OrderDetail.this, res_arg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetail.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
    /**
     * The msg.what value that marks a pay result; handleMessage ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 3333;

    /**
     * Created together with the activity on the main thread, so handleMessage runs there. It wraps
     * the raw pay string in PayResult and maps resultStatus to one of three Toasts. The status
     * text on the page is not changed here; it is redrawn by the next getData call.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.e("支付宝返回结果：",resultInfo);
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderDetail.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderDetail.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(OrderDetail.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Loads the order with code User_ordershow and fills every view from body. Status "1" leaves
     * the payment area visible, while "2" and "3" hide it. Any other status leaves both the status
     * text and the area as they were.
     */
    private void getData(){

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type","application/json;charset=utf-8");
        JSONObject par = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();

        try {
            head.put("code", "User_ordershow");
            par.put("head", head);
            par.put("field",field);
            field.put("uid",SPUtils.getUserId(getApplicationContext()));
            field.put("ordersn",Ordersn);
            StringEntity requestEntity = new StringEntity(par.toString());
            params.setBodyEntity(requestEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.service.example/service.php",params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = responseInfo.result.toString();

                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject head = jo.getJSONObject("head");
                    String res_code = head.getString("res_code");
                    String res_msg = head.getString("res_msg");
                    String res_arg = head.getString("res_arg");
                    if (res_code.equals("0000")) {
                        // Keys are read one after another, so a missing key stops the fill
                        // part-way, and the views set before it keep their new values.
                        JSONObject body = jo.getJSONObject("body");
                        String ordersn = body.getString("ordersn");
                        orderdetail_number.setText("订单号："+ordersn);
                        String goods_title = body.getString("goods_title");
                        orderdetail_title.setText(goods_title);
                        String total = body.getString("total");
                        orderdetail_price.setText("¥"+total);
                        String addtime = body.getString("addtime");
                        String yytime = DateUtils.timesOne(addtime);
                        orderdetail_time.setText(yytime);
                        // total fills both the price view and the total view, so the two always
                        // show the same amount.
                        orderdetail_total.setText("¥" + total);
                        String status = body.getString("status");
                        if(status.equals("1")){
                            orderdetail_status.setText("待支付");
                        }else if(status.equals("2")){
                            orderdetail_status.setText("已支付");
                            zhifulayout.setVisibility(View.GONE);
                        }else if(status.equals("3")){
                            orderdetail_status.setText("已取消");
                            // Gray is set only here and in quxiao; other statuses keep the
                            // layout's default text color.
                            orderdetail_status.setTextColor(getResources().getColor(R.color.gray));
                            zhifulayout.setVisibility(View.GONE);
                        }
                        // areaid in this reply is a nested object holding the receiver's name,
                        // phone and address.
                        JSONObject areaid = body.getJSONObject("areaid");
                        String username = areaid.getString("name");
                        orderdetail_name.setText(username);
                        String phone = areaid.getString("phone");
                        orderdetail_phone.setText(phone);
                        String address = areaid.getString("address");
                        orderdetail_address.setText(address);
                        String kdname = body.getString("kdname");
                        kuaidi_company.setText(kdname);
                        String kdnum = body.getString("kdnum");
                        kuaidi_number.setText(kdnum);
                        String thumb = body.getString("thumb");
                        // The thumb URL is loaded into orderdetail_img with the caching and
                        // decoding set in initImageLoader.
                        ImageLoader.getInstance().displayImage(thumb, orderdetail_img, options);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every later resume, reloading the whole order each time.
        getData();
    }

    /**
     * Binds all views and wires the back and pay buttons. The cancel button is wired separately in
     * onCreate, after this method returns.
     */
    private void init() {
        //去支付按钮
        quzhifu_bt = (Button) findViewById(R.id.quzhifu_bt);
        //快递单号
        kuaidi_number = (TextView) findViewById(R.id.kuaidi_number);
        //快递公司
        kuaidi_company = (TextView) findViewById(R.id.kuaidi_company);
        //后退按钮
        ordder_detailback = (ImageView) findViewById(R.id.ordder_detailback);
        //取消订单按钮
        quxiao_order = (Button) findViewById(R.id.quxiao_order);
        //商品图片
        orderdetail_img = (ImageView) findViewById(R.id.orderdetail_img);
        //支付layout
        zhifulayout = (LinearLayout) findViewById(R.id.zhifulayout);
        //订单状态
        orderdetail_status = (TextView) findViewById(R.id.orderdetail_status);
        //订单编号显示
        orderdetail_number = (TextView) findViewById(R.id.orderdetail_number);
        //标题
        orderdetail_title = (TextView) findViewById(R.id.orderdetail_title);
        //参数详情
        orderdetail_detail = (TextView) findViewById(R.id.orderdetail_detail);
        //费用信息
        orderdetail_price = (TextView) findViewById(R.id.orderdetail_price);
        //收货人姓名
        orderdetail_name = (TextView) findViewById(R.id.orderdetail_name);
        //电话
        orderdetail_phone = (TextView) findViewById(R.id.orderdetail_phone);
        //收货地址
        orderdetail_address = (TextView) findViewById(R.id.orderdetail_address);
        //时间
        orderdetail_time = (TextView) findViewById(R.id.orderdetail_time);
        //总金额
        orderdetail_total = (TextView) findViewById(R.id.orderdetail_total);
        ordder_detailback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        quzhifu_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only requests the payment string; the payment itself starts in getPay's
                // success callback.
                getPay();
            }
        });
    }

}
