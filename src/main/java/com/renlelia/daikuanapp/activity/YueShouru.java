/*
 * Reuses the parent Shouru screen and changes only what its save button does.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renlelia.daikuanapp.R;

/**
 * 月收入：与 Shouru 同一界面，保存时以 30 / "ysrstr" 返回给 EDuCeping
 */
public class YueShouru extends Shouru {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText shouru = (EditText) findViewById(R.id.shouru);
        // setOnClickListener replaces any listener the parent put on this button; it has to run
        // after super.onCreate, because the views looked up here must already exist.
        findViewById(R.id.shouru_save).setOnClickListener(new View.OnClickListener() {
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
