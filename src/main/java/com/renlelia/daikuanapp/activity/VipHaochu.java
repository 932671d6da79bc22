/*
 * Shows a static layout whose only behavior is the back icon, which finishes the activity and
 * returns to whichever screen started it.
 */
package com.renlelia.daikuanapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.renlelia.daikuanapp.R;

/**
 * 会员好处
 */
public class VipHaochu extends AppCompatActivity {

    private ImageView vip_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_haochu);
        vip_back = (ImageView) findViewById(R.id.vip_back);
        vip_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
