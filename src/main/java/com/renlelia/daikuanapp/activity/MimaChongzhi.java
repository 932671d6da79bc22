/*
 * Lets a logged-in user change their password: it collects the current password and the new one
 * twice, checks them locally, then posts a User_repwd JSON request through the shared MyApp HTTP
 * client. The confirm row drives getData. The user id comes from SPUtils, where a successful login
 * stored it. The screen closes only when the server answers "0000"; otherwise it stays open
 * showing the server's message. A second link opens ForgotPassword.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MimaChongzhi extends AppCompatActivity {
    private ImageView mimachongzhi_back;
    private LinearLayout wangjimima;
    private EditText dangqianmima;
    private EditText xinmimaone;
    private EditText xinmimatwo;
    private LinearLayout chongzhi_queren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mima_chongzhi);
        this.wangjimima = (LinearLayout) findViewById(R.id.wangjimima);
        this.dangqianmima = (EditText) findViewById(R.id.dangqianmima);
        this.xinmimaone = (EditText) findViewById(R.id.xinmimaone);
        this.xinmimatwo = (EditText) findViewById(R.id.xinmimatwo);
        this.chongzhi_queren = (LinearLayout) findViewById(R.id.chongzhi_queren);
        this.mimachongzhi_back = (ImageView) findViewById(R.id.mimachongzhi_back);
        chongzhi_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        wangjimima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),ForgotPassword.class));
            }
        });
        mimachongzhi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The network is checked first here, unlike on the login screen, so an offline user never
     * reaches the field prompts. Empty checks run on the raw text, before any trimming.
     */
    private void getData() {
        if (!NetworkAvailable.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(),"请检查网络连接",Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(dangqianmima.getText())){
            Toast.makeText(getApplicationContext(), R.string.please_now_mima,Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(xinmimaone.getText())){
            Toast.makeText(getApplicationContext(),R.string.please_new_mima,Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(xinmimatwo.getText())){
            Toast.makeText(getApplicationContext(),R.string.please_again_new_mima,Toast.LENGTH_SHORT).show();
        }else{
            // Both entries are trimmed before they are compared, so " abc123 " and "abc123" count
            // as the same. A field holding only spaces passes the emptiness check above but trims
            // to "", and is then left to the checks below.
            String newPassword = xinmimaone.getText().toString().trim();
            String confirmPassword = xinmimatwo.getText().toString().trim();
            if (!newPassword.equals(confirmPassword)){
                Toast.makeText(getApplicationContext(),R.string.liangcimimabutong,Toast.LENGTH_SHORT).show();
            }else if(!MyApp.isTruePassword(newPassword)){
                Toast.makeText(this, getString(R.string.hunhemima), Toast.LENGTH_SHORT).show();
            }else if(newPassword.length()<6){
                Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
            }else {
                // The envelope matches the login request:
                // {"head":{"code":"User_repwd"},"field":{"uid","newpwd","oldpwd"}}.
                RequestParams params = new RequestParams();
                params.addHeader("Content-Type","application/json;charset=utf-8");
                JSONObject json = new JSONObject();
                JSONObject head = new JSONObject();
                JSONObject field = new JSONObject();
                try {
                    head.put("code","User_repwd");
                    // The uid is set by a successful Login, so this request depends on that
                    // earlier call having stored it.
                    field.put("uid", SPUtils.getUserId(this));
                    // The new and old passwords are sent trimmed, the same way they were compared
                    // above.
                    field.put("newpwd",xinmimaone.getText().toString().trim());
                    field.put("oldpwd",dangqianmima.getText().toString().trim());
                    json.put("head" ,head);
                    json.put("field" ,field);
                    StringEntity stringEntity = new StringEntity(json.toString());
                    params.setBodyEntity(stringEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.example/service.php", params,  new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        String s = responseInfo.result.toString();
                        try {
                            JSONObject object = new JSONObject(s);
                            JSONObject head = object.getJSONObject("head");
                            String res_code = head.getString("res_code");
                            head.getString("res_msg");
                            String res_arg = head.getString("res_arg");
                            // res_arg is shown for every parsed reply, and only "0000" closes the
                            // screen, so a rejected old password leaves the fields in place for
                            // correction. A missing head key makes getString throw, which skips
                            // the toast and finish.
                            Toast.makeText(getApplicationContext(),res_arg,Toast.LENGTH_SHORT).show();
                            if (res_code.equals("0000")){
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport errors only show the generic inter_error text.
                        Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }
}
