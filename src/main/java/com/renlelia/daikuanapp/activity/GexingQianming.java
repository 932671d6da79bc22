/*
 * Lets the user type a signature and hands it back to the calling activity. On save, text longer
 * than 30 characters is rejected with a toast and the screen stays open. Otherwise the text is
 * returned under the "qianming" extra with result code 51 and the screen closes.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.R;

public class GexingQianming extends AppCompatActivity {

    private EditText qianming;
    private TextView save;
    /**
     * Holds the text read at the last save tap. It starts as an empty string.
     */
    private String qm = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gexing_qianming);
        qianming = (EditText) findViewById(R.id.qianming);
        save = (TextView) findViewById(R.id.qianming_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qm = qianming.getText().toString();
                // 30 characters are accepted and 31 are rejected. An empty signature is accepted
                // and returned as "".
                if(qm.length()>30){
                    Toast.makeText(GexingQianming.this, "长度不能超过20个字", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("qianming", qm);
                    // The caller has to test for result code 51, not RESULT_OK.
                    setResult(51, intent);
                    finish();
                }
            }
        });
    }
}
