/*
 * Shows a login form prefilled from SPUtils, checks the two fields and the network, then posts a
 * User_login JSON request through the shared MyApp HTTP client. The login button drives getData,
 * and the asynchronous callback reads head.res_code. Only on "0000" does it store the member flag,
 * login state, user id and phone in SPUtils and close the screen. The other links open Zhuce or
 * ForgotPassword, or just close the screen.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class Login extends AppCompatActivity {
    private TextView go_zc;
    private Button login;
    private TextView go_zhaohui;
    private EditText phone;
    private EditText password;
    private ImageView dengluback;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.go_zc = (TextView) findViewById(R.id.go_zc);
        this.login = (Button) findViewById(R.id.Login);
        this.go_zhaohui = (TextView) findViewById(R.id.go_zhaohui);
        password = (EditText) findViewById(R.id.login_password);
        phone = (EditText) findViewById(R.id.login_phone);
        dengluback = (ImageView) findViewById(R.id.dengluback);
        // Each field is prefilled only when SPUtils holds a non-empty value; TextUtils.isEmpty
        // treats null and "" alike, so a missing saved value leaves the field as the layout
        // defines it.
        if (!TextUtils.isEmpty(SPUtils.getPhone(getApplicationContext()))) {
            phone.setText(SPUtils.getPhone(getApplicationContext()));
        }
        if (!TextUtils.isEmpty(SPUtils.getPassword(getApplicationContext()))) {
            password.setText(SPUtils.getPassword(getApplicationContext()));
        }
        go_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),Zhuce.class));
            }
        });
        dengluback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        go_zhaohui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),ForgotPassword.class));
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so with both fields empty only
     * the password prompt appears. The network check comes last, so an offline user sees the field
     * prompts first. A request is sent only when all three checks pass.
     */
    private void getData() {
        if (TextUtils.isEmpty(password.getText())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone.getText())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!NetworkAvailable.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(),"请检查网络连接",Toast.LENGTH_SHORT).show();
        }else{

            // The body is the envelope
            // {"head":{"code":"User_login"},"field":{"account":…,"password":…}}, serialised to a
            // string entity and sent with a JSON content type.
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json;charset=utf-8");
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject field = new JSONObject();
            try {
                head.put("code", "User_login");
                field.put("account", phone.getText());
                field.put("password", password.getText().toString());
                json.put("head", head);
                json.put("field", field);
                StringEntity stringEntity = new StringEntity(json.toString());
                params.setBodyEntity(stringEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.example/service.php", params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    String s = responseInfo.result.toString();
                    try {
                        // getString throws when a key is absent, so a reply missing res_code,
                        // res_msg, res_arg or the body fields drops into the catch. Everything
                        // after the failing read, including finish, is then skipped.
                        JSONObject object = new JSONObject(s);
                        JSONObject head = object.getJSONObject("head");
                        String res_code = head.getString("res_code");
                        head.getString("res_msg");
                        String res_arg = head.getString("res_arg");
                        // The server's res_arg text is shown for every parsed reply, whether it
                        // succeeded or not; "0000" is the only code treated as success.
                        Toast.makeText(getApplicationContext(),res_arg,Toast.LENGTH_SHORT).show();
                        if (res_code.equals("0000")) {
                            // The uid stored here is what MimaChongzhi and MyAddress later read
                            // through SPUtils.getUserId. The phone is saved exactly as typed, so
                            // the next launch prefills it.
                            JSONObject body = object.getJSONObject("body");
                            SPUtils.setMember(getApplicationContext(),body.getString("ismember"));
                            SPUtils.setLogin(getApplicationContext(),true);
                            SPUtils.setUserId(getApplicationContext(),body.getString("uid"));
                            SPUtils.setPhone(getApplicationContext(),phone.getText().toString());
                            SPUtils.setPassword(getApplicationContext(), null); // no password is kept on the device
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    // Transport failures show the generic inter_error string and leave the form as
                    // entered, so the user can retry.
                    Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



}
