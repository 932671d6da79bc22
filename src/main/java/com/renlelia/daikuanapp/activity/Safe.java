/*
 * Account settings screen with four actions: log out, clear the app cache, open MimaChongzhi and
 * go back. Logging out clears the stored login flag, user id and password in SPUtils, then returns
 * to MainActivity. The cache size is measured on a worker thread and the formatted text is posted
 * back to huancunSize on the UI thread. Clearing the cache also runs on a worker thread, which
 * then asks for a fresh size so the label shows the size after cleaning.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MainActivity;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.DataCleanManager;
import com.renlelia.daikuanapp.utils.SPUtils;

import java.io.File;

public class Safe extends AppCompatActivity {

    private LinearLayout go_mimachongzhi;
    private Button tuichudenglu;
    private ImageView safeBack;
    private LinearLayout qinglihuancun;
    private TextView huancunSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);

        safeBack = (ImageView) findViewById(R.id.safeBack);
        go_mimachongzhi = (LinearLayout) findViewById(R.id.go_mimachongzhi);
        tuichudenglu = (Button) findViewById(R.id.tuichudenglu);
        qinglihuancun = (LinearLayout)findViewById(R.id.qinglihuancun);
        huancunSize = (TextView)findViewById(R.id.huancunSize);

        // The size is computed asynchronously, so huancunSize keeps its layout text until the
        // worker thread posts the result.
        getImageCacheSize(); //获取应用缓存

        tuichudenglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later checks through SPUtils.getLogin, such as the buy button in ShopDetail,
                // then see the user as logged out and send them to Login.
                SPUtils.setLogin(Safe.this, false);
                SPUtils.setUserId(Safe.this, null);
                SPUtils.setPassword(Safe.this, null);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // MainActivity receives "TAG" = "0", and finish() takes this screen off the back
                // stack so Back does not return to it.
                intent.putExtra("TAG", "0");
                startActivity(intent);
                finish();
            }
        });

        qinglihuancun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walking and deleting the cache folder can block, so it runs on a new thread. The
                // toast is posted through runOnUiThread because a Toast needs a Looper thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataCleanManager.cleanCustomCache(MyApp.getInstance().getCacheDirs());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Safe.this, "清理成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // This runs only after cleanCustomCache has returned, so the new
                        // measurement sees the emptied folder. The call starts its own thread and
                        // posts the label text itself.
                        getImageCacheSize();
                    }

                }).start();
            }
        });

        go_mimachongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), MimaChongzhi.class);
                    startActivity(intent);
            }
        });

        safeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each call starts its own thread. If two calls overlap, the one that finishes last sets the
     * label text. Any exception is only printed, and the label keeps its previous text.
     */
    private void getImageCacheSize()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long mImageCacheSize = DataCleanManager.getFolderSize(new File(MyApp.getInstance().getCacheDirs()));
                    final String s = DataCleanManager.getFormatSize(mImageCacheSize);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // s is declared final so the UI Runnable can capture it. Its text
                            // comes from DataCleanManager.getFormatSize applied to the byte count.
                            huancunSize.setText("清除图片缓存(" + s + ")");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
