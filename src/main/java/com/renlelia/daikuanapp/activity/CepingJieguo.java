/*
 * Shows a result screen with a MyRoundProcess ring animated to the "progress" extra and the "ed"
 * extra shown as an amount followed by 元. From here the user can go home through MainActivity with
 * TAG "0", test again through EDuCeping with TAG "66", or close the screen. onDestroy calls
 * cancelAnimate to match the runAnimate call made here.
 */
package com.renlelia.daikuanapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.daikuanapp.MainActivity;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.MyRoundProcess;

public class CepingJieguo extends Activity {

        private Button back_toHome;
        private Button reCeping;
        private MyRoundProcess mRoundProcess;
        private TextView lastedu;
        private ImageView jieguo_back;
        /**
         * The default 50 applies only when no extras arrive; if a bundle exists but lacks the key,
         * getInt returns 0.
         */
        private int progress = 50;
        private int ed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_ceping_jieguo);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                        progress = bundle.getInt("progress");
                        ed = bundle.getInt("ed");
                }
                back_toHome = (Button) findViewById(R.id.back_toHome);
                jieguo_back = (ImageView) findViewById(R.id.jieguo_back);
                mRoundProcess = (MyRoundProcess) findViewById(R.id.my_round_process);
                lastedu = (TextView) findViewById(R.id.lastedu);
                reCeping = (Button) findViewById(R.id.reCeping);
                // Runs straight after the view lookup with the value read above, so the extras
                // must be read before this call.
                mRoundProcess.runAnimate(progress);
                // For example, an ed of 3000 shows "3000元".
                lastedu.setText(ed + "元");
                back_toHome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra("TAG", "0");
                                startActivity(intent);
                                // Calling finish after starting MainActivity keeps this screen off
                                // the back stack.
                                finish();
                        }
                });
                reCeping.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), EDuCeping.class);
                                intent.putExtra("TAG", "66");
                                // This screen is not finished here, so pressing back from
                                // EDuCeping returns to it.
                                startActivity(intent);

                        }
                });
                jieguo_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();
                        }
                });
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();

                // The null check covers the case where the view was never found; otherwise
                // cancelAnimate runs on teardown.
                if (mRoundProcess != null) {
                        mRoundProcess.cancelAnimate();
                }
        }

}
