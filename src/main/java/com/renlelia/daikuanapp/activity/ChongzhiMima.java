/*
 * Lets the user set a new password after an earlier step has supplied a phone and a verification
 * code as the "phone" and "code" extras. The submit button checks the two password fields locally.
 * Only if every check passes does getData post a User_forget request carrying account, verify and
 * password. Every parsed reply shows res_arg, and res_code "0000" closes the screen; transport
 * failures show inter_error.
 */
package com.renlelia.daikuanapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongzhiMima extends AppCompatActivity {
    private Button chongzhimima1;
    private EditText xinmimaone;
    private EditText xinmimatwo;
    private ImageView chongzhimima_Back;

    /**
     * Set once from the extras in onCreate and sent unchanged as verify and account; both stay
     * null when the activity starts without extras.
     */
    private String code;
    private String phone;
    /**
     * Captured on each click, so getData sends exactly the value that passed the checks.
     */
    private String newPassword;
    private String confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi_mima);
        chongzhimima1= (Button) findViewById(R.id.chongzhimima1);
        // xinmimaone is bound to chshouji and holds the new password; xinmimatwo is bound to
        // chshouji2 and holds its confirmation.
        xinmimaone = (EditText) findViewById(R.id.chshouji);
        xinmimatwo = (EditText) findViewById(R.id.chshouji2);
        chongzhimima_Back = (ImageView) findViewById(R.id.chongzhimima_Back);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            code = bundle.getString("code");
            phone = bundle.getString("phone");
        }

        chongzhimima_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        chongzhimima1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	newPassword = xinmimaone.getText().toString();
            	confirmPassword = xinmimatwo.getText().toString();
            	// An empty first field makes the click do nothing, not even show a toast.
            	if(!TextUtils.isEmpty(newPassword)){
                    // The order matters: MyApp.isTruePassword is tested first, then a length under
                    // 6, then equality, and only the first failing test is reported. For example,
                    // "abc123" confirmed as "abc124" passes the length test and, if isTruePassword
                    // accepts it, fails on the mismatch.
                    if(!MyApp.isTruePassword(xinmimaone.getText().toString())){
                        Toast.makeText(ChongzhiMima.this, "请输入英文数字混合密码",
                                Toast.LENGTH_SHORT).show();
                    }else if(xinmimaone.getText().toString().length()<6){
                        Toast.makeText(ChongzhiMima.this, "密码长度不能小于6位",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        // equals compares exactly, so a trailing space in one field counts as a
                        // mismatch.
                        if (newPassword.equals(confirmPassword)) {
                            getData();
                        } else {
                            Toast.makeText(ChongzhiMima.this, "两次输入的密码不一致",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
            	}
            	
            }
        });
    }
    
    private void getData() {
		if (!NetworkAvailable.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			// Uses the same envelope as the other requests: head.code names the operation and
			// field carries account, verify and password.
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json;charset=utf-8");
			JSONObject obj = new JSONObject();
			JSONObject headObj = new JSONObject();
			JSONObject bodyobj = new JSONObject();
			try {
				headObj.put("code", "User_forget");
				bodyobj.put("account", phone);
				bodyobj.put("verify", code);
				bodyobj.put("password", newPassword);
				obj.put("head", headObj);
				obj.put("field", bodyobj);
                StringEntity stringEntity = new StringEntity(obj.toString());
                params.setBodyEntity(stringEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Asynchronous POST through MyApp's shared HttpUtils; all result handling runs in the
			// callbacks below.
			MyApp.getInstance().getHttpUtils()
					.send(HttpRequest.HttpMethod.POST, "https://www.service.example/service.php",
							params, new RequestCallBack<Object>() {

								@Override
								public void onSuccess(
										ResponseInfo<Object> responseInfo) {
                                    String result = responseInfo.result.toString();
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        // A reply without head or any of the three keys throws
                                        // JSONException, which is only printed, so no toast is
                                        // shown.
                                        JSONObject head = json.getJSONObject("head");
                                        String res_code = head.getString("res_code");// 返回码
                                        String res_msg = head.getString("res_msg");// 返回消息
                                        String res_arg = head.getString("res_arg");// 返回消息参数
                                        Toast.makeText(
                                                getApplicationContext(),
                                                res_arg,
                                                Toast.LENGTH_SHORT).show();
                                        // Only "0000" finishes; any other code keeps both fields
                                        // filled so the user can retry.
                                        if (res_code.equals("0000")) {
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
								}

								@Override
								public void onFailure(HttpException error,
													  String msg) {
                                    // A network-level failure shows inter_error and leaves the
                                    // screen open.
                                    Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
								}
							});
		}
	}

}
