/*
 * Collects a phone number, a verification code, a password and an optional referrer, then
 * registers the account with the server. The country row opens ContactsActivity, and its reply
 * updates the dial code sent with the registration. The code button asks the server for a
 * verification code. The confirm button checks the fields in order before posting. Both requests
 * send a JSON object: a head whose code names the operation, and a field object with the inputs.
 * Both show head.res_arg from the reply to the user.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
import com.renlelia.daikuanapp.utils.TimeButton;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class Zhuce extends AppCompatActivity {

    private ImageView zhuce_back;
    private LinearLayout zhuce_guojia;
    private TextView guojia_name;
    private TextView guojia_code;
    private EditText phone, code, password, tuijianren;
    private TimeButton zhuce_code;
    private Button zhuce_ok;
    /**
     * Sent as phonecode; it stays "86" unless the country picker returns another value, and only
     * then are the two label views updated.
     */
    private String guojiacode = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuce);
        zhuce_back = (ImageView) findViewById(R.id.zhuce_back);
        zhuce_guojia = (LinearLayout) findViewById(R.id.zhuce_guojia);
        guojia_name = (TextView) findViewById(R.id.guojia_name);
        guojia_code = (TextView) findViewById(R.id.guojia_code);
        phone = (EditText) findViewById(R.id.zhuce_phone);
        code = (EditText) findViewById(R.id.zhuce_yanzheng);
        password = (EditText) findViewById(R.id.zhuce_password);
        tuijianren = (EditText) findViewById(R.id.zhuce_tuijianren);
        zhuce_code = (TimeButton) findViewById(R.id.zhuce_code);
        zhuce_ok = (Button) findViewById(R.id.zhuce_ok);
        zhuce_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zhuce_guojia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched with request code 53; the reply is matched on result code 53 in
                // onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), ContactsActivity.class), 53);
            }
        });
        zhuce_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getcode();
            }
        });
        zhuce_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhuce();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so only a reply finishing with result code 53
        // is applied. Any other code, including a plain back press, leaves the country unchanged.
        switch (resultCode) {
            case 53:
                if (data != null) {
                    // Both guojiacode and guojianame are read from the returned extras; the dial
                    // code is shown with a leading "+", e.g. "+86".
                    guojiacode = data.getExtras().getString("guojiacode");
                    guojia_name.setText(data.getExtras().getString("guojianame"));
                    guojia_code.setText("+" + guojiacode);
                }
                break;
            default:
                break;
        }
    }

    private void getcode() {
        // Only the length is checked before sending: exactly 11 characters, whatever country is
        // selected.
        if (phone.getText().length() != 11) {
            Toast.makeText(Zhuce.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The body is raw JSON, so the content type is set explicitly on the request.
            params.addHeader("Content-Type", "application/json;charset=utf-8");
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject field = new JSONObject();
            try {
                // head.code names the operation on the shared endpoint; for this request the field
                // object carries only the account.
                head.put("code", "User_code");
                field.put("account", phone.getText().toString());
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
                    try {
                        JSONObject json = new JSONObject(responseInfo.result.toString());
                        JSONObject head = json.getJSONObject("head");
                        Toast.makeText(getApplicationContext(), head.getString("res_arg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Transport failures show the generic inter_error string.
                    Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * phone, empty code, empty password, no letter-and-digit mix, length under 6, then no network.
     * For example, "abc12" passes the mix check and stops at the length check, while "123456"
     * stops at the mix check.
     */
    private void zhuce() {
        String mima = password.getText().toString();
        if (TextUtils.isEmpty(phone.getText())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code.getText())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mima)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!MyApp.isTruePassword(mima)) {
            Toast.makeText(this, "请输入英文数字混合密码", Toast.LENGTH_SHORT).show();
        } else if (mima.length() < 6) {
            Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (!NetworkAvailable.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json;charset=utf-8");
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject field = new JSONObject();
            try {
                head.put("code", "User_register");
                field.put("account", phone.getText().toString());
                field.put("verify", code.getText().toString());
                field.put("password", mima);
                // phonecode is the dial code from the country picker, "86" by default; tjr is the
                // referrer text and may be sent empty.
                field.put("phonecode", guojiacode);
                field.put("tjr", tuijianren.getText().toString());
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
                    try {
                        JSONObject object = new JSONObject(responseInfo.result.toString());
                        JSONObject head = object.getJSONObject("head");
                        String res_code = head.getString("res_code");
                        String res_arg = head.getString("res_arg");
                        Toast.makeText(getApplicationContext(), res_arg, Toast.LENGTH_SHORT).show();
                        // Only res_code "0000" closes the screen; any other code leaves the form
                        // open with the server message shown.
                        if (res_code.equals("0000")) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
