package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.daikuanapp.R;

/**
 * 月收入
 */
public class YueShouru extends AppCompatActivity {

    private ImageView shouruBack;
    private TextView shouru_save;
    private EditText shouru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouru);

        shouruBack = (ImageView) findViewById(R.id.shouruBack);
        shouru_save = (TextView) findViewById(R.id.shouru_save);
        shouru = (EditText) findViewById(R.id.shouru);

        shouruBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shouru_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("ysrstr", shouru.getText().toString());
                setResult(30, intent);
                finish();
            }
        });
    }
}
