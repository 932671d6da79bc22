/*
 * Asks for a loan amount and returns it to the caller. OK accepts only an integer from 1000 to
 * 30000 inclusive. A valid amount is returned in the jine extra with result code 1. Otherwise a
 * Toast explains the problem and the screen stays open. Cancel closes the screen without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.renlelia.daikuanapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlelia.daikuanapp.R;

/**
 * 发布提交成功
 */
public class PublishSuccess extends Activity {
    private EditText input_jine;
    private int loanAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        Button ok = (Button) findViewById(R.id.publish_success_ok);
       Button cancel = (Button) findViewById(R.id.publish_success_cancal);
         input_jine = (EditText) findViewById(R.id.input_jine);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(input_jine.getText())){
                    Toast.makeText(PublishSuccess.this,"请输入贷款金额",Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        loanAmount  = Integer.parseInt(input_jine.getText().toString());
                    } catch (NumberFormatException e) {
                        // Non-numeric or out-of-int input, such as 99999999999, becomes
                        // Integer.MAX_VALUE, so it fails the range check below instead of
                        // throwing.
                        loanAmount = Integer.MAX_VALUE;
                    }
                    if(loanAmount<1000||loanAmount>30000){
                        Toast.makeText(PublishSuccess.this,"贷款金额为1000——30000",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent();
                        // The raw text is returned, not loanAmount, so "05000" passes the check as
                        // 5000 but is sent back as "05000".
                        intent.putExtra("jine",input_jine.getText().toString());
                        setResult(1,intent);
                        finish();
                    }
                }

            }
        });
    }
}
