/*
 * Shows the app's version name and the hotline from Context.PHONE, and closes when the back icon
 * is tapped.
 */
package com.renlelia.daikuanapp.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.daikuanapp.Context;
import com.renlelia.daikuanapp.R;

/**
 * 关于我们
 */
public class AboutUs extends AppCompatActivity {

    private ImageView aboutus_back;
    private TextView aboutus_version;
    private TextView aboutus_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        aboutus_back = (ImageView) findViewById(R.id.aboutus_back);
        aboutus_version = (TextView) findViewById(R.id.aboutus_version);
        aboutus_phone = (TextView) findViewById(R.id.aboutus_phone);
        try {
            // Looks up this package's own info; if NameNotFoundException is thrown it is only
            // logged, and the version view keeps its layout text.
            aboutus_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Read each time this screen is created, so a reassigned Context.PHONE shows the next time
        // the screen opens.
        aboutus_phone.setText("客服热线 " + Context.PHONE);
        aboutus_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
