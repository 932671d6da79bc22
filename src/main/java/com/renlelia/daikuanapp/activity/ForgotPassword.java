/*
 * Lets the user request a verification code for a phone number, then passes the phone number and
 * the typed code on to ChongzhiMima. getcode posts the phone number to the server. It stores that
 * number in codephone only when the reply's res_code is "0000". The reset button later compares
 * the current phone field with codephone, so it moves on only after a successful request for that
 * same number. Two TextWatchers keep the field icons and the reset button's clickability in step
 * with whether both fields have text.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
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
 * 忘记密码
 */
public class ForgotPassword extends AppCompatActivity {

    private TimeButton forgot_code;
    private ImageView zhaohuimima_Back, zhcodeImg, zhshoujiImg;
    private Button chongzhimima;
    /**
     * Phone number from the last request that got a "0000" reply. It is null until then, and
     * equals against null is false, so the reset button shows the error toast for any input until
     * a request succeeds.
     */
    private String codephone;
    private EditText phone, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_password);
        init();
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s. The icon is switched between sj and sjnull
                // on every edit.
                if (!TextUtils.isEmpty(phone.getText())) {
                    zhshoujiImg.setBackgroundResource(R.mipmap.sj);
                } else {
                    zhshoujiImg.setBackgroundResource(R.mipmap.sjnull);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Both fields must be non-empty. The same check is repeated in the code field's
                // watcher, so editing either field re-evaluates the button. Example: phone
                // "13800000000" with an empty code gives the gray, unclickable button.
                if (!TextUtils.isEmpty(phone.getText()) && !TextUtils.isEmpty(code.getText())) {
                    chongzhimima.setClickable(true);
                    chongzhimima.setBackgroundResource(R.drawable.round_button);
                } else {
                    chongzhimima.setClickable(false);
                    chongzhimima.setBackgroundResource(R.drawable.gray_button);
                }

            }
        });
        zhaohuimima_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher: the icon alternates between code and codenull as this
                // field becomes non-empty or empty.
                if (!TextUtils.isEmpty(code.getText())) {
                    zhcodeImg.setBackgroundResource(R.mipmap.code);
                } else {
                    zhcodeImg.setBackgroundResource(R.mipmap.codenull);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(phone.getText()) && !TextUtils.isEmpty(code.getText())) {
                    chongzhimima.setClickable(true);
                    chongzhimima.setBackgroundResource(R.drawable.round_button);
                } else {
                    chongzhimima.setClickable(false);
                    chongzhimima.setBackgroundResource(R.drawable.gray_button);

                }
            }
        });
        chongzhimima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is compared here. The typed code is forwarded unchecked as
                // the "code" extra, and codephone goes as "phone". Finishing removes this screen,
                // so going back from ChongzhiMima skips it.
                if (phone.getText().toString().equals(codephone)) {
                    Intent intent = new Intent(getApplicationContext(), ChongzhiMima.class);
                    intent.putExtra("code", code.getText().toString());
                    intent.putExtra("phone", codephone);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(ForgotPassword.this, "验证码错误",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        forgot_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping forgot_code only triggers the request. Any countdown or disabling
                // belongs to TimeButton.
                getcode();

            }
        });
        // setOnClickListener above makes a view clickable again, so this resets the button to
        // unclickable until both fields are filled.
        chongzhimima.setClickable(false);
    }

    private void getcode() {
        // Only the length is validated: exactly 11 characters passes. "1380000000" (10 characters)
        // shows the toast and sends no request.
        if (phone.getText().length()!=11){
            Toast.makeText(ForgotPassword.this, "请输入正确手机号",
                    Toast.LENGTH_SHORT).show();
        }else {
            // Captured when the request is sent. Editing the field while the request is in flight
            // does not change which number is stored on success.
            final String account = phone.getText().toString();
            RequestParams params = new RequestParams();
            // Builds the body {"head":{"code":"User_code"},"field":{"account":account}} and sends
            // it as JSON text.
            params.addHeader("Content-Type", "application/json;charset=utf-8");
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject field = new JSONObject();
            try {
                head.put("code", "User_code");
                field.put("account", account);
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
                        public void onFailure(HttpException error, String msg) {
                            // A network failure shows inter_error and leaves codephone as it was.
                            Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            String result = responseInfo.result.toString();
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                                JSONObject head = json.getJSONObject("head");
                                String res_code = head.getString("res_code");
                                String res_msg = head.getString("res_msg");
                                String res_arg = head.getString("res_arg");
                                // res_arg is toasted for every reply that parses, whatever
                                // res_code is.
                                Toast.makeText(getApplicationContext(), res_arg, Toast.LENGTH_SHORT).show();
                                // Any other res_code leaves codephone untouched, so a number from
                                // an earlier successful request stays accepted.
                                if (res_code.equals("0000")) {
                                    codephone = account;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Must run before any listener is attached in onCreate, because every listener dereferences
     * these fields.
     */
    private void init() {
        zhaohuimima_Back = (ImageView) findViewById(R.id.zhaohuimima_Back);
        forgot_code = (TimeButton) findViewById(R.id.forgot_code);
        zhcodeImg = (ImageView) findViewById(R.id.zhcodeImg);
        zhshoujiImg = (ImageView) findViewById(R.id.zhshoujiImg);
        chongzhimima = (Button) findViewById(R.id.chongzhimima);
        phone = (EditText) findViewById(R.id.zhshouji);
        code = (EditText) findViewById(R.id.zhyanzheng);

    }
}
