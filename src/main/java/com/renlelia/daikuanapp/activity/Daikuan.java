/*
 * Lets the user pick a loan amount and a repayment term, then forwards both to DaikuanNext. The
 * amount lives in jn and is kept in step with a SeekBar that runs 0 to 30000 but is clamped to at
 * least 1000, with the label daikuanjin_e, and with a value that PublishSuccess returns through
 * onActivityResult. The term lives in time and is chosen from an ActionSheetDialog of fixed
 * choices from 6 to 48 periods, then shown in dk_time. init must run before onCreate wires its
 * listeners, because it binds every view those listeners use; it also wires the back and call
 * buttons.
 */
package com.renlelia.daikuanapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.ActionSheetDialog;

public class Daikuan extends AppCompatActivity {


    /**
     * Selected amount; it starts at 1000 to match the initial bar progress and the floor the
     * listeners enforce, and is sent as the string extra "jn".
     */
    private int jn = 1000;
    /**
     * Selected term label, sent unchanged as the "time" extra; the default equals the last sheet
     * choice.
     */
    private String time = "48期";
    private SeekBar daikuan_seekbar;
    private LinearLayout dk_backtimelayout;
    private Button daikuan_next;
    private ImageView change_gold,woyaophone,woyaoback;
    private TextView daikuanjin_e;
    private TextView dk_time;

    /**
     * Last raw string received from PublishSuccess under the "jine" extra.
     */
    private String jine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daikuan);
        // Views must be bound before the lines below touch daikuan_seekbar and the other fields,
        // which would otherwise still be null.
        init();




        // The bar has no minimum set here, so its range is 0..30000 and each listener callback
        // lifts anything under 1000 back to 1000.
        daikuan_seekbar.setMax(30000);
        daikuan_seekbar.setProgress(1000);

        daikuan_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamp: a drag to 400 resets progress to 1000, and the lines after it read the
                // bar back, so both label and jn end at 1000. The setProgress call fires this
                // callback again with 1000, which skips the clamp.
                if (progress < 1000) {
                    seekBar.setProgress(1000);
                    daikuanjin_e.setText("1000");
                    jn = 1000;

                }
                // Reads the bar rather than the progress argument, so a clamped value wins over
                // the one passed in.
                daikuanjin_e.setText(""+daikuan_seekbar.getProgress());
                jn = daikuan_seekbar.getProgress();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The same clamp runs when a touch starts and when it ends, so jn matches the bar
                // even if no progress change was reported.
                if (daikuan_seekbar.getProgress() < 1000) {
                    seekBar.setProgress(1000);
                    daikuanjin_e.setText("1000");
                    jn = 1000;

                }
                daikuanjin_e.setText("" + daikuan_seekbar.getProgress());
                jn = daikuan_seekbar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (daikuan_seekbar.getProgress() < 1000) {
                    seekBar.setProgress(1000);
                    daikuanjin_e.setText("1000");
                    jn = 1000;

                }
                daikuanjin_e.setText("" + daikuan_seekbar.getProgress());
                jn = daikuan_seekbar.getProgress();
            }
        });

        // Each sheet item writes both the visible label and the time field; the two strings must
        // stay identical because time is what DaikuanNext receives.
        dk_backtimelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(Daikuan.this)
                        .builder()
                        .setCancelable(false)
                        .addSheetItem("6期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("6期");
                                        time = "6期";
                                    }
                                })
                        .addSheetItem("12期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("12期");
                                        time = "12期";
                                    }
                                })
                        .addSheetItem("18期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("18期");
                                        time = "18期";
                                    }
                                })
                        .addSheetItem("24期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("24期");
                                        time = "24期";
                                    }
                                })
                        .addSheetItem("30期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("30期");
                                        time = "30期";
                                    }
                                })
                        .addSheetItem("36期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("36期");
                                        time = "36期";
                                    }
                                })
                        .addSheetItem("42期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("42期");
                                        time = "42期";

                                    }
                                })
                        .addSheetItem("48期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_time.setText("48期");
                                        time = "48期";
                                    }
                                }).show();

            }
        });
        // Opens PublishSuccess with request code 1; onActivityResult takes a new amount only if
        // that screen returns result code 1 with a "jine" extra.
        change_gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),PublishSuccess.class);
                startActivityForResult(intent,1);

            }
        });

        daikuan_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),DaikuanNext.class);
                // The amount is sent as a decimal string, e.g. 5200 becomes "5200".
                intent.putExtra("jn",jn+"");
                intent.putExtra("time",time);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back in
                // DaikuanNext does not return here.
                finish();
            }
        });
    }

    /**
     * Binds all views and wires the back and call buttons; onCreate relies on this running before
     * any other field access.
     */
    private void init(){
        woyaophone = (ImageView) findViewById(R.id.woyaophone);
        woyaoback = (ImageView) findViewById(R.id.woyaoback);
        dk_time = (TextView)findViewById(R.id.dk_time);
        dk_backtimelayout = (LinearLayout) findViewById(R.id.dk_backtimelayout);
        daikuan_next = (Button) findViewById(R.id.daikuan_next);
        change_gold = (ImageView) findViewById(R.id.change_gold);
        daikuanjin_e = (TextView) findViewById(R.id.daikuanjin_e);
        daikuan_seekbar = (SeekBar) findViewById(R.id.daikuan_seekbar);
        woyaoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        woyaophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE, either a toast asks for it (when the system says a rationale
                // should be shown) or the permission is requested with code 1. Nothing is dialed
                // on that click, so the user must tap again after granting.
                if (ContextCompat.checkSelfPermission(Daikuan.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Daikuan.this,
                            Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(Daikuan.this,
                                "请授权！", Toast.LENGTH_LONG).show();
                    } else {
                        ActivityCompat.requestPermissions(Daikuan.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                } else {
                    // When the configured number equals this string, a busy toast is shown instead
                    // of placing a call.
                    if (com.renlelia.daikuanapp.Context.PHONE.equals("00000000000")) {
                        Toast.makeText(getApplicationContext(), "系统繁忙", Toast.LENGTH_SHORT).show();
                    } else {
                        // ACTION_CALL dials at once, which is why the permission check above must
                        // pass first.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + com.renlelia.daikuanapp.Context.PHONE));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: only result code 1 with non-null data changes
        // the amount.
        switch(resultCode){
            case 1:
                if(data != null){
                    jine = data.getStringExtra("jine");
                    daikuanjin_e.setText(jine);
                    // The returned text is parsed as an int; a value below 1000, e.g. 300, is
                    // raised to 1000 on the label and in jn before the bar moves.
                    int js = Integer.parseInt(jine);
                    if(js < 1000){
                        js = 1000;
                        daikuanjin_e.setText(""+js);
                        jn = 1000;
                    }
                    // Moving the bar fires onProgressChanged, which rewrites the label and jn from
                    // the bar; the next line then sets jn to the parsed value.
                    daikuan_seekbar.setProgress(js);
                    jn = js;

                }
                break;
        }
    }
}
