/*
 * Shows the activity_already_huiyuan layout with a single back image that closes the screen; it
 * reads no extras and sends no requests.
 */
package com.renlelia.daikuanapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renlelia.daikuanapp.R;

public class AlreadyHuiyuan extends Activity {

        private ImageView alreadytishi_back;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_already_huiyuan);
                alreadytishi_back = (ImageView) findViewById(R.id.alreadytishi_back);
                // finish returns to whichever activity started this one.
                alreadytishi_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();
                        }
                });
        }

}
