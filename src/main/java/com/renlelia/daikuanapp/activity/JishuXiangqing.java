/*
 * Shows one news article identified by the "id" extra. getData posts that id to the server. When
 * the reply's res_code is "0000", it fills in the title, the publish time formatted by
 * DateUtils.timesOne, and the article HTML in a WebView. Back simply closes the screen.
 */
package com.renlelia.daikuanapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.DateUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JishuXiangqing extends AppCompatActivity {

    private ImageView jishuxiangqing_back;
    private WebView xiangqing_web;
    private TextView xiangqing_title , xiangqing_time;
    /**
     * id stays null without extras. put then drops the key, so the request's field object is sent
     * empty.
     */
    private String id , content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jishu_xiangqing);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            id = bundle.getString("id");
        }
        xiangqing_web = (WebView) findViewById(R.id.xiangqing_web);
        xiangqing_title = (TextView) findViewById(R.id.xiangqing_title);
        xiangqing_time = (TextView) findViewById(R.id.xiangqing_time);
        jishuxiangqing_back = (ImageView) findViewById(R.id.jishuxiangqing_back);
        // Has to be set before content is loaded for any script in the article HTML to run.
        xiangqing_web.getSettings().setJavaScriptEnabled(true);
        getData();
        jishuxiangqing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
            head.put("code", "Publics_newshow");
            json.put("head", head);
            json.put("field", field);
            // Added after field was placed into json, yet still sent: json holds the same object
            // and is serialized on the next line.
            field.put("id",id);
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
                                // Here body is a JSON object with title, published and content,
                                // unlike the list endpoint, whose body is an array.
                                JSONObject body = json.getJSONObject("body");
                                xiangqing_title.setText(body.getString("title"));
                                // published is passed through DateUtils.timesOne before display
                                // rather than shown raw.
                                xiangqing_time.setText(DateUtils.timesOne(body.getString("published")));
                                content = body.getString("content");
                                // The HTML string is rendered directly as text/html in UTF-8, with
                                // about:blank as the base for any relative URLs. content keeps the
                                // last loaded HTML.
                                xiangqing_web.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Network failures are ignored and show no message.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

}
