/*
 * Confirmation screen for placing an order. It shows the product passed in the launch Intent, lets
 * the user pick a delivery address through MyAddress, and submits the order. The chosen address id
 * comes back in onActivityResult and is kept in areaid, which getData requires before it sends
 * anything. After a successful submit the screen closes and opens MyOrder. All clicks go through
 * the single onClick switch.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Order_queren extends AppCompatActivity implements View.OnClickListener{

    private TextView text_name;//收货人的用户名
    private TextView text_address;//收货人的地址
    private FrameLayout choseaddress;//地址选择
    private TextView textview1;
    private TextView queren_title;//详情标题
    private TextView queren_detail;
    private TextView queren_price;
    private TextView queren_shifu;
    private TextView queren_yunfei;
    private TextView queren_total;
    private ImageView order_querenBack;
    private ImageView queren_img;
    private Button tijiao;//提交按钮
    private DisplayImageOptions options;
    /**
     * Starts empty so that getData refuses to submit until MyAddress returns an address. It is
     * also passed back to MyAddress as the current choice.
     */
    private String areaid = "";
    /**
     * title, id and price are copied from the launch extras and sent unchanged as title, id and
     * total; they stay null if no extras were passed.
     */
    private String title;
    private String id;
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_queren);
        // initImageLoader must run before displayImage below, and init before any setText call, or
        // options and the views would still be null.
        initImageLoader();
        init();
        Bundle b = getIntent().getExtras();
        if(b!=null){
            title = b.getString("title");
            price = b.getString("price");
            ImageLoader.getInstance().displayImage(b.getString("img"), queren_img, options);
            queren_title.setText(b.getString("title"));
            // The same price fills the price, amount-paid and total views, so no shipping cost is
            // added; queren_yunfei is left as the layout sets it.
            queren_price.setText("¥"+b.getString("price"));
            queren_detail.setText(b.getString("canshu"));
            queren_shifu.setText("¥"+b.getString("price"));
            queren_total.setText("¥"+b.getString("price"));
            id = b.getString("id");
        }
        choseaddress.setOnClickListener(this);
        tijiao.setOnClickListener(this);
    }
    private void getData(){

        // An empty or null areaid stops here with a prompt to choose an address, and no request is
        // made.
        if(TextUtils.isEmpty(areaid)){
            Toast.makeText(this,"请选择收货地址",Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type","application/json;charset=utf-8");
        JSONObject par = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();

        try {
            head.put("code", "Publics_ordersubmit");
            par.put("head", head);
            par.put("field",field);
            field.put("id",id);
            field.put("uid", SPUtils.getUserId(getApplicationContext()));
            field.put("areaid",areaid);
            field.put("title",title);
            field.put("total",price);
            // The body is encoded as UTF-8 to match the charset in the header, so non-ASCII titles
            // reach the server intact.
            StringEntity requestEntity = new StringEntity(par.toString(),"UTF-8");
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
                    // res_arg is shown for both success and error replies.
                    Toast.makeText(Order_queren.this, res_arg, Toast.LENGTH_SHORT).show();
                    if (res_code.equals("0000")) {
                        JSONObject body = jo.getJSONObject("body");
                       // finish comes before MyOrder starts, so going back from the order list
                       // does not return to this confirmation page.
                       finish();
                        Intent intent = new Intent(getApplicationContext(), MyOrder.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(Order_queren.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void init() {
        order_querenBack = (ImageView) findViewById(R.id.order_querenBack);
        tijiao = (Button) findViewById(R.id.tijiao);
        queren_title = (TextView) findViewById(R.id.queren_title);
        queren_detail = (TextView) findViewById(R.id.queren_detail);
        queren_price = (TextView) findViewById(R.id.queren_price);
        queren_img = (ImageView) findViewById(R.id.queren_img);
        queren_shifu = (TextView) findViewById(R.id.queren_shifu);
        queren_yunfei = (TextView) findViewById(R.id.queren_yunfei);
        queren_total = (TextView) findViewById(R.id.queren_total);
        choseaddress = (FrameLayout) findViewById(R.id.chose_recevieraddress);
        textview1 = (TextView) findViewById(R.id.textview1);
        text_name = (TextView) findViewById(R.id.text_name);
        text_address = (TextView) findViewById(R.id.text_adress);
        order_querenBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button, the address frame and the submit button, told apart
        // by view id.
        switch (v.getId()){
            case R.id.order_querenBack:
                finish();
                break;
            case R.id.chose_recevieraddress:
                Intent intent = new Intent(getApplicationContext(),MyAddress.class);
                // MyAddress receives tp "1" and the current areaid. Request code 1 is passed, but
                // onActivityResult switches on resultCode, not requestCode.
                intent.putExtra("tp","1");
                intent.putExtra("areaid",areaid);
                startActivityForResult(intent,1);
                break;
            case R.id.tijiao:
                getData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 with non-null data counts as a chosen address. Any other result, such
        // as backing out, keeps the previous areaid and display.
        switch (resultCode){
            case 1:

                if(data!=null){

                    areaid = data.getExtras().getString("areaid");
                    // The placeholder textview1 is hidden once an address has been chosen.
                    textview1.setVisibility(View.GONE);
                    // Name and phone share one line with two spaces between them; for example,
                    // name A and phone 123 give "A  123".
                    text_name.setText(data.getExtras().getString("name")+"  "+data.getExtras().getString("phone"));
                    text_address.setText(data.getExtras().getString("address"));
                }
                break;
        }

    }

    /**
     * Same options as OrderDetail uses: memory and disk caching, RGB_565 decoding and square
     * corners.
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
}
