/*
 * Lets the user type a new name and hands it back to the calling activity through the activity
 * result.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.daikuanapp.R;

public class XiugaiName extends AppCompatActivity {

    private EditText xiugai_name;
    private TextView save;
    private ImageView xiugainame_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiugai_name);
        xiugai_name = (EditText) findViewById(R.id.xiugai_name);
        save = (TextView) findViewById(R.id.xiugainame_save);
        xiugainame_back = (ImageView) findViewById(R.id.xiugainame_back);
        xiugainame_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way sets no result, so the caller receives RESULT_CANCELED and no
                // data.
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is returned as typed, even if empty, with no trimming or validation.
                intent.putExtra("name", xiugai_name.getText().toString());
                // Result code 50 identifies this reply in the caller's onActivityResult; the value
                // travels in the "name" extra.
                setResult(50, intent);
                finish();
            }
        });
    }
}
