/*
 * Shows a prompt screen with two exits: one opens VipHaochu and closes this screen, the other just
 * closes it. JiShuNews opens it when a logged-in user's member flag is "0".
 */
package com.renlelia.daikuanapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.daikuanapp.R;

/**
 * 成为会员提示
 */
public class HuiyuanTishi extends Activity {
    private ImageView tishi_back;
    private TextView goto_buyVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyuan_tishi);
        tishi_back = (ImageView) findViewById(R.id.tishi_back);
        goto_buyVip = (TextView) findViewById(R.id.goto_buyVip);
        goto_buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),VipHaochu.class));
                // Finishing after starting VipHaochu means going back from there skips this
                // prompt.
                finish();
            }
        });
        tishi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only; nothing is returned to the caller.
                finish();
            }
        });
    }
}
