/*
 * Shows the value from SPUtils.getPhone as the referral code and lets it be shared as plain text
 * through the system chooser.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.SPUtils;

/**
 * 推荐好友
 */
public class Tuijian extends AppCompatActivity {

    private ImageView tuijian_back;
    private TextView tuijian_code;
    private Button tuijian_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian);
        tuijian_back = (ImageView) findViewById(R.id.tuijian_back);
        tuijian_code = (TextView) findViewById(R.id.tuijian_code);
        tuijian_share = (Button) findViewById(R.id.tuijian_share);
        // Final so the share listener can capture it; it is read once at creation and reused on
        // every share click.
        final String phone = SPUtils.getPhone(getApplicationContext());
        tuijian_code.setText(phone);
        tuijian_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tuijian_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain, wrapped in a chooser, lets the user pick any
                // app that accepts shared text. The message embeds the app name and this phone
                // number.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "我在用" + getString(R.string.app_name)
                        + "，注册时推荐人填写我的手机号 " + phone + " 即可一起提升额度");
                startActivity(Intent.createChooser(intent, "分享到"));
            }
        });
    }
}
