/*
 * Form screen that returns the text typed into idnumber to the calling activity under the extra
 * "card", with result code 52. Empty input shows a toast and the screen stays open. The back image
 * finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.R;

public class Shenfenzheng extends AppCompatActivity {
    private EditText idnumber;
    private TextView idcard_save;
    private ImageView shenfenback;
    private String card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenfenzheng);
        idnumber = (EditText)findViewById(R.id.idnumber);
        idcard_save = (TextView)findViewById(R.id.idcard_save);
        shenfenback = (ImageView)findViewById(R.id.shenfenback);

        shenfenback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        idcard_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card = idnumber.getText().toString();
                // Only a zero-length string is rejected. Whitespace-only text passes, and the
                // content is never checked further.
                if (card.length() == 0)
                {
                    Toast.makeText(Shenfenzheng.this, "请输入借贷宝号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("card", card);
                    // The code is 52, not RESULT_OK, so the caller's onActivityResult must compare
                    // against 52 to read "card".
                    setResult(52, intent);
                    finish();
                }
            }
        });
    }
}
