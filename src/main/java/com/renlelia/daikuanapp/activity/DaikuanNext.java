/*
 * Collects an applicant's details on three panels of one screen, fills them in first from a server
 * lookup, and posts them as a single JSON request. onCreate binds the views, starts the lookup in
 * getData and sends every click to onClick. There, option rows open action sheets, the city and
 * income rows open other activities, and the next button checks the current panel before moving
 * on. Each answer is kept twice: as text in a TextView, which the next button checks, and in a
 * String field, which UpData sends, so both must be set together. Results from the city, income,
 * album and camera activities come back through onActivityResult; the camera file path travels
 * through the shared mCameraPath field set by getOutputMediaFileUri.
 */
package com.renlelia.daikuanapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.ActionSheetDialog;
import com.renlelia.daikuanapp.utils.ImageUtils;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
import com.renlelia.daikuanapp.utils.PicturePath;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick tells the source apart only by view id. It
 * also receives every activity result in onActivityResult. A new clickable view must be registered
 * in onCreate and given a case in onClick, or its taps are ignored.
 */
public class DaikuanNext extends AppCompatActivity implements View.OnClickListener {

    /**
     * Display views, one per answer. The next button checks these texts for emptiness, not the
     * matching String fields, so a view can pass validation while its field is still null.
     */
    private TextView dk_city;
    private EditText dk_idnumber;
    private TextView dk_shenfen;
    private TextView dk_shourutype;
    private TextView dk_ysr;
    private TextView dk_gstype;
    private TextView dk_worktime;
    private TextView dk_gjj;
    private TextView dk_shebao;
    private TextView dk_xyk;
    private TextView dk_fc;
    private TextView dk_cc;
    private TextView dk_success;
    private TextView dk_xinyong;
    /**
     * Clickable rows around the display views; each row opens the picker for its answer.
     */
    private LinearLayout dk_xyklayout;
    private LinearLayout dk_fclayout;
    private LinearLayout dk_cclayout;
    private LinearLayout dk_successlayout;
    private LinearLayout dk_xinyonglayout;
    /**
     * backStep and nextStep are the current form step, 1 to 3. Every step change moves both by the
     * same amount, so they stay equal. backStep decides what the back button does and nextStep
     * decides what the next button validates. Changing one without the other puts the two buttons
     * on different steps.
     */
    private int backStep = 1;
    private int nextStep = 1;
    /**
     * The three form panels. Every step change sets exactly one of them VISIBLE and the other two
     * GONE.
     */
    private LinearLayout first;
    private LinearLayout second;
    private LinearLayout third;
    /**
     * Shows the mobile number that getData receives; the submitted phone value comes from the
     * mobile field, not from this view.
     */
    private TextView dk_phone;
    /**
     * No server value fills this field; its typed text is submitted as truename.
     */
    private EditText dk_name;

    private LinearLayout dk_shenfenlayout;

    /**
     * Holds the chosen identity. It is set either by the identity action sheet or by getData,
     * whichever runs last, and is sent as zysf. It stays null until one of them runs.
     */
    private String profession;
    private LinearLayout dk_shourutypelayout;
    private LinearLayout dk_ysrlayout;
    private LinearLayout dk_gstypelayout;
    private LinearLayout dk_worktimelayout;
    private LinearLayout dk_gjjlayout;
    private LinearLayout dk_shebaolayout;
    /**
     * Each of these holds the sent value for one answer. An action sheet pick or the getData
     * response writes it, and UpData reads it.
     */
    private String yueincome;
    private String xycard;
    private String mxfc;
    private String mxchec;
    private String successdaikuan;
    private String xinyong;
    private String nickname;
    /**
     * provincename and cityname are shown joined in dk_city, while province and city keep the
     * matching ids. Of the four, only cityname goes into the submitted body.
     */
    private String provincename;
    private String cityname;
    private String province;
    private String city;
    private String mobile;
    private String incomeform;
    private String company;
    private String worktime;
    private String gjijin;
    private String shebao;
    /**
     * Server value used only to prefill dk_idnumber. The submission reads the EditText, so any
     * later edits by the user are what gets sent.
     */
    private String idno;
    /**
     * jn and time come from the starting intent and are sent as money and huankuanqx. Both stay
     * null if the intent carried no extras.
     */
    private String jn;
    private String time;
    private ImageView back;
    private Button button;
    private LinearLayout dk_citylayout;
    private ImageView shenfenzheng_z;
    private ImageView shenfenzheng_f;
    /**
     * mCameraPath1 and mCameraPath2 keep the chosen image path for the front and back sides
     * separately. mCameraPath is scratch space shared by both sides and by the camera and album
     * routes.
     */
    private String mCameraPath1;
    private String mCameraPath2;
    private String first_str;
    private String second_str;
    private String mCameraPath;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Passed whole to one requestPermissions call, so the user is asked for camera and both
     * storage permissions together.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Each side gets an album code and a camera code: 3 and 2 for the front, 5 and 4 for the back.
     * None of these collides with 11 (income) or 20 (city), which onActivityResult matches on the
     * result code instead.
     */
    private static final int IMAGE_PICTURE_1 = 3;
    private static final int IMAGE_CAMERA_1 = 2;
    private static final int IMAGE_PICTURE_2 = 5;
    private static final int IMAGE_CAMERA_2 = 4;
    /**
     * Progress image; its background is switched among xinxi1, xinxi2 and xinxi3 to match the
     * visible panel.
     */
    private ImageView tishiImg;
    private String county;
    private String countyname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daikuan_next);
        // getExtras returns null when the intent has no extras. jn and time then stay null, and
        // JSONObject.put drops null values, so money and huankuanqx are missing from the submitted
        // body.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
             jn = extras.getString("jn");
             time = extras.getString("time");
        }
        // init must run before the watcher is attached, because dk_idnumber is null until
        // findViewById assigns it.
        init();
        // Warns as soon as the field becomes empty, for example when the user deletes the last
        // character. Typing into an empty field does not trigger it.
        dk_idnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText itself instead of s; after a change both hold the same text.
                if (dk_idnumber.getText().length() == 0){
                    Toast.makeText(DaikuanNext.this,"请输入借贷宝号",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // getData sends its request asynchronously. If the user picks answers before a successful
        // response arrives, the response overwrites both the fields and the display views.
        getData();

        // Every view registered here shares the single onClick below.
        back.setOnClickListener(this);
        button.setOnClickListener(this);
        shenfenzheng_z.setOnClickListener(this);
        shenfenzheng_f.setOnClickListener(this);
        dk_xyklayout.setOnClickListener(this);
        dk_fclayout.setOnClickListener(this);
        dk_cclayout.setOnClickListener(this);
        dk_successlayout.setOnClickListener(this);
        dk_xinyonglayout.setOnClickListener(this);
        dk_shenfenlayout.setOnClickListener(this);
        dk_shourutypelayout.setOnClickListener(this);
        dk_ysrlayout.setOnClickListener(this);
        dk_gstypelayout.setOnClickListener(this);
        dk_worktimelayout.setOnClickListener(this);
        dk_gjjlayout.setOnClickListener(this);
        dk_shebaolayout.setOnClickListener(this);

        dk_citylayout.setOnClickListener(this);

    }

    private void init() {
        dk_citylayout = (LinearLayout) findViewById(R.id.dk_citylayout);
        dk_city = (TextView) findViewById(R.id.dk_city);
        dk_idnumber = (EditText) findViewById(R.id.dk_idnumber);
        dk_shenfen = (TextView) findViewById(R.id.dk_shenfen);
        dk_shourutype = (TextView) findViewById(R.id.dk_shourutype);
        dk_ysr = (TextView) findViewById(R.id.dk_ysr);
        dk_gstype = (TextView) findViewById(R.id.dk_gstype);
        dk_worktime = (TextView) findViewById(R.id.dk_worktime);
        dk_gjj = (TextView) findViewById(R.id.dk_gjj);
        dk_shebao = (TextView) findViewById(R.id.dk_shebao);
        dk_xyk = (TextView) findViewById(R.id.dk_xyk);
        dk_fc = (TextView) findViewById(R.id.dk_fc);
        dk_cc = (TextView) findViewById(R.id.dk_cc);
        dk_success = (TextView) findViewById(R.id.dk_success);
        dk_xinyong = (TextView) findViewById(R.id.dk_xinyong);

        dk_xyklayout = (LinearLayout) findViewById(R.id.dk_xyklayout);
        dk_fclayout = (LinearLayout) findViewById(R.id.dk_fclayout);
        dk_cclayout = (LinearLayout) findViewById(R.id.dk_cclayout);
        dk_successlayout = (LinearLayout) findViewById(R.id.dk_successlayout);
        dk_xinyonglayout = (LinearLayout) findViewById(R.id.dk_xinyonglayout);

        dk_name = (EditText) findViewById(R.id.dk_name);
        dk_phone = (TextView) findViewById(R.id.dk_phone);

        tishiImg = (ImageView) findViewById(R.id.tishiImg);
        first = (LinearLayout) findViewById(R.id.first);
        second = (LinearLayout) findViewById(R.id.second);
        third = (LinearLayout) findViewById(R.id.third);

        back = (ImageView) findViewById(R.id.woyaodaikuan_back);
        button = (Button) findViewById(R.id.nextbutton);

        shenfenzheng_z = (ImageView) findViewById(R.id.shenfenzheng_z);
        shenfenzheng_f = (ImageView) findViewById(R.id.shenfenzheng_f);

        dk_shenfenlayout = (LinearLayout) findViewById(R.id.dk_shenfenlayout);
        dk_shourutypelayout = (LinearLayout) findViewById(R.id.dk_shourutypelayout);
        dk_ysrlayout = (LinearLayout) findViewById(R.id.dk_ysrlayout);
        dk_gstypelayout = (LinearLayout) findViewById(R.id.dk_gstypelayout);
        dk_worktimelayout = (LinearLayout) findViewById(R.id.dk_worktimelayout);
        dk_gjjlayout = (LinearLayout) findViewById(R.id.dk_gjjlayout);
        dk_shebaolayout = (LinearLayout) findViewById(R.id.dk_shebaolayout);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed fall through to default and do
        // nothing.
        switch (v.getId()){
            case R.id.woyaodaikuan_back:
                // On the first panel, back asks for confirmation instead of moving a step. The
                // activity closes only when 是 is chosen.
                if (backStep == 1){
                    new AlertDialog.Builder(DaikuanNext.this)
                            .setTitle("放弃本次操作")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DaikuanNext.this.finish();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }else if (backStep == 2){
                    // Going from panel 2 to panel 1 lowers both counters together so back and next
                    // stay on the same step.
                    tishiImg.setBackgroundResource(R.mipmap.xinxi1);
                    backStep -= 1;
                    nextStep -= 1;
                    first.setVisibility(View.VISIBLE);
                    second.setVisibility(View.GONE);
                    third.setVisibility(View.GONE);
                }else if (backStep == 3){
                    // Going from panel 3 to panel 2 also puts back the button label that the step
                    // from 2 to 3 replaced with the submit label.
                    backStep -= 1;
                    nextStep -= 1;
                    button.setText("下一步");
                    tishiImg.setBackgroundResource(R.mipmap.xinxi2);
                    first.setVisibility(View.GONE);
                    second.setVisibility(View.VISIBLE);
                    third.setVisibility(View.GONE);
                }
                break;
            case R.id.dk_citylayout:
                // Request code 20. The picked names and ids are read in onActivityResult, which
                // matches 20 against the result code returned by ChooseCity.
                Intent intentcity = new Intent(getApplicationContext(),ChooseCity.class);
                startActivityForResult(intentcity,20);
                break;
            case R.id.shenfenzheng_z:
                // The front side passes codes 3 and 2 and the back side passes 5 and 4, so
                // onActivityResult can tell which image view to update.
                chooseIdImage(IMAGE_PICTURE_1,IMAGE_CAMERA_1);
                break;
            case R.id.shenfenzheng_f:
                chooseIdImage(IMAGE_PICTURE_2,IMAGE_CAMERA_2);
                break;
            case R.id.dk_shenfenlayout:
                // Each of the five identity options writes the same string to dk_shenfen and to
                // profession, so the shown text and the sent value match. setCancelable(false)
                // keeps the sheet from being closed by a tap outside it.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("上班族", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shenfen.setText("上班族");
                                        profession = "上班族";
                                    }
                                })
                        .addSheetItem("个体户", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shenfen.setText("个体户");
                                        profession = "个体户";
                                    }
                                })
                        .addSheetItem("企业主", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shenfen.setText("企业主");
                                        profession = "企业主";
                                    }
                                })
                        .addSheetItem("自由职业", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shenfen.setText("自由职业");
                                        profession = "自由职业";
                                    }
                                })
                        .addSheetItem("学生", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shenfen.setText("学生");
                                        profession = "学生";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_shourutypelayout:
                // Income-form sheet with three options; each pick sets dk_shourutype and
                // incomeform to the same string.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("银行代发", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shourutype.setText("银行代发");
                                        incomeform = "银行代发";
                                    }
                                })
                        .addSheetItem("转账工资", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shourutype.setText("转账工资");
                                        incomeform = "转账工资";
                                    }
                                })
                        .addSheetItem("现金发放", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shourutype.setText("现金发放");
                                        incomeform = "现金发放";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_ysrlayout:
                // Request code 11. The returned shouru extra is read in onActivityResult when the
                // result code is 11, and it fills both dk_ysr and yueincome.
                Intent intent = new Intent(getApplicationContext(),Shouru.class);
                startActivityForResult(intent,11);
                break;
            case R.id.dk_gstypelayout:
                // Company-type sheet with six options; each pick writes the same string to
                // dk_gstype and company.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("普通企业", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gstype.setText("普通企业");
                                        company = "普通企业";

                                    }
                                })
                        .addSheetItem("事业单位", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gstype.setText("事业单位");
                                        company = "事业单位";
                                    }
                                })
                        .addSheetItem("大型垄断国企", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gstype.setText("大型垄断国企");
                                        company = "大型垄断国企";
                                    }
                                })
                        .addSheetItem("世界500强企业", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gstype.setText("世界500强企业");
                                        company = "世界500强企业";
                                    }
                                })
                        .addSheetItem("上市企业", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gstype.setText("上市企业");
                                        company = "上市企业";
                                    }
                                })
                        .addSheetItem("其他", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gstype.setText("其他");
                                        company = "其他";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_worktimelayout:
                // Sheet of six length-of-service ranges; each pick writes the same string to
                // dk_worktime and worktime.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("不足3个月", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_worktime.setText("不足3个月");
                                        worktime = "不足3个月";
                                    }
                                })
                        .addSheetItem("3-5个月", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_worktime.setText("3-5个月");
                                        worktime = "3-5个月";
                                    }
                                })
                        .addSheetItem("6-12个月", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_worktime.setText("6-12个月");
                                        worktime = "6-12个月";
                                    }
                                })
                        .addSheetItem("1-3年", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_worktime.setText("1-3年");
                                        worktime = "1-3年";
                                    }
                                })
                        .addSheetItem("4-7年", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_worktime.setText("4-7年");
                                        worktime = "4-7年";
                                    }
                                })
                        .addSheetItem("7年以上", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_worktime.setText("7年以上");
                                        worktime = "7年以上";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_gjjlayout:
                // Yes/no sheet; a pick writes 否 or 是 to both dk_gjj and gjijin.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gjj.setText("否");
                                        gjijin = "否";
                                    }
                                })
                        .addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_gjj.setText("是");
                                        gjijin = "是";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_shebaolayout:
                // Yes/no sheet; a pick writes 否 or 是 to both dk_shebao and shebao.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shebao.setText("否");
                                        shebao = "否";
                                    }
                                })
                        .addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_shebao.setText("是");
                                        shebao = "是";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_xyklayout:
                // Yes/no sheet; a pick writes 否 or 是 to both dk_xyk and xycard, which is sent as
                // xinyk.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_xyk.setText("否");
                                        xycard = "否";
                                    }
                                })
                        .addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_xyk.setText("是");
                                        xycard = "是";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_fclayout:
                // Property sheet with six options; each pick writes the same string to dk_fc and
                // mxfc.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("无房产", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_fc.setText("无房产");
                                        mxfc = "无房产";
                                    }
                                })
                        .addSheetItem("商品住宅", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_fc.setText("商品住宅");
                                        mxfc = "商品住宅";
                                    }
                                })
                        .addSheetItem("商铺", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_fc.setText("商铺");
                                        mxfc = "商铺";
                                    }
                                })
                        .addSheetItem("办公楼", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_fc.setText("办公楼");
                                        mxfc = "办公楼";
                                    }
                                })
                        .addSheetItem("厂房", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_fc.setText("厂房");
                                        mxfc = "厂房";
                                    }
                                })
                        .addSheetItem("宅基地/自建房", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_fc.setText("宅基地/自建房");
                                        mxfc = "宅基地/自建房";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_cclayout:
                // Vehicle sheet with three options; each pick writes the same string to dk_cc and
                // mxchec.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("无车产", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_cc.setText("无车产");
                                        mxchec = "无车产";
                                    }
                                })
                        .addSheetItem("名下有车", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_cc.setText("名下有车");
                                        mxchec = "名下有车";
                                    }
                                })
                        .addSheetItem("有车但车已被抵押", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_cc.setText("有车但车已被抵押");
                                        mxchec = "有车但车已被抵押";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_successlayout:
                // Yes/no sheet; a pick writes 否 or 是 to both dk_success and successdaikuan, which
                // is sent as dksuccess.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_success.setText("否");
                                        successdaikuan = "否";
                                    }
                                })
                        .addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_success.setText("是");
                                        successdaikuan = "是";
                                    }
                                })
                        .show();

                break;
            case R.id.dk_xinyonglayout:
                // Credit-record sheet with four options; each pick writes the same string to
                // dk_xinyong and xinyong.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .addSheetItem("无信用记录", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_xinyong.setText("无信用记录");
                                        xinyong = "无信用记录";
                                    }
                                })
                        .addSheetItem("信用记录良好", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_xinyong.setText("信用记录良好");
                                        xinyong = "信用记录良好";
                                    }
                                })
                        .addSheetItem("少量逾期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_xinyong.setText("少量逾期");
                                        xinyong = "少量逾期";
                                    }
                                })
                        .addSheetItem("征信较差", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dk_xinyong.setText("征信较差");
                                        xinyong = "征信较差";
                                    }
                                })
                        .show();

                break;
            case R.id.nextbutton:
                // Panel 1 checks name, then id number, then city, in that order. Only the first
                // empty one is reported, and the return keeps the step from advancing.
                if (nextStep == 1){
                    if (TextUtils.isEmpty(dk_name.getText())) {
                        Toast.makeText(DaikuanNext.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(dk_idnumber.getText())) {
                        Toast.makeText(DaikuanNext.this, "请输入借贷宝号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // dk_city has text only after ChooseCity returns with result code 20 or after
                    // getData's successful response fills it.
                    if (TextUtils.isEmpty(dk_city.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择城市", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both counters rise together before the panels are swapped, keeping the step
                    // invariant described on backStep.
                    backStep += 1;
                    nextStep += 1;
                    first.setVisibility(View.GONE);
                    second.setVisibility(View.VISIBLE);
                    third.setVisibility(View.GONE);
                    tishiImg.setBackgroundResource(R.mipmap.xinxi2);

                }else if (nextStep == 2){
                    // Panel 2 checks seven answers in order. As on panel 1, the first empty view
                    // stops the advance with its own message.
                    if (TextUtils.isEmpty(dk_shenfen.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择身份", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(dk_shourutype.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择收入形式", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // dk_ysr has no action sheet; only the Shouru result or the getData response
                    // fills it.
                    if (TextUtils.isEmpty(dk_ysr.getText())) {
                        Toast.makeText(DaikuanNext.this, "请填写月收入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dk_gstype.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择公司类型", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dk_worktime.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择当前公司工作时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dk_gjj.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择是否连续缴纳公积金", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dk_shebao.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择是否连续缴纳社保", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    backStep += 1;
                    nextStep += 1;
                    // On panel 3 the next button submits, so its label is switched. Going back
                    // from panel 3 restores the old label.
                    button.setText("立即借款");
                    first.setVisibility(View.GONE);
                    second.setVisibility(View.GONE);
                    third.setVisibility(View.VISIBLE);
                    tishiImg.setBackgroundResource(R.mipmap.xinxi3);
                }else if (nextStep == 3){
                    // Panel 3 checks five answers. When all five have text, UpData runs and the
                    // counters stay at 3, so pressing the button again after a failed request
                    // sends the whole form again.
                    if (TextUtils.isEmpty(dk_xyk.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择是否有信用卡", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(dk_fc.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择名下房产", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dk_cc.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择名下车产", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dk_success.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择是否有成功贷款记录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dk_xinyong.getText())) {
                        Toast.makeText(DaikuanNext.this, "请选择信用情况", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UpData();
                }
                break;
            default:
                break;
        }
    }

    private void UpData() {
        // With no network, only a toast is shown. No loading dialog opens and nothing is sent.
        if (!NetworkAvailable.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog opens before the request; both the success and failure callbacks
            // close it.
            LoadingDialog.showDialog(this);

            JSONArray arr=new JSONArray();
            try {
                arr.put(0,first_str);
                arr.put(1,second_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json;charset=utf-8");
            JSONObject json = new JSONObject();
            // The request body has the shape {"head":{"code":...},"field":{...}}. getData uses the
            // same shape with a different code.
            JSONObject head = new JSONObject();
            JSONObject field = new JSONObject();
            try {
                // The head code picks the server action. getData posts Publics_loaninfo to the
                // same address, so this code is what separates a submission from a lookup.
                head.put("code", "Publics_loan");
                field.put("uid", SPUtils.getUserId(getApplicationContext()));
                // json keeps a reference to field, so the keys added below still appear when json
                // is turned into a string later on.
                json.put("head", head);
                json.put("field", field);

                // JSONObject.put replaces an existing key, so writing uid several times still
                // leaves a single uid entry.
                field.put("uid", SPUtils.getUserId(getApplicationContext()));
                // Each put with a null value removes the key instead of storing it. For example,
                // if getData failed and the user never picked a company type, companytype is
                // missing from the body rather than null.
                field.put("phone", mobile);
                field.put("truename", dk_name.getText().toString());
                field.put("cardid", dk_idnumber.getText().toString());
                // Only the city name is sent; the province name and both ids picked in ChooseCity
                // stay in this activity.
                field.put("city", cityname);
                field.put("cardimg","");
                field.put("zysf", profession);
                field.put("srxs", incomeform);
                field.put("ysr", yueincome);
                field.put("companytype", company);
                field.put("worktime", worktime);
                field.put("gjijin", gjijin);
                field.put("shebao", shebao);
                field.put("xinyk", xycard);
                field.put("mxfc", mxfc);
                field.put("mxchec", mxchec);
                field.put("dksuccess", successdaikuan);
                field.put("xinyong", xinyong);
                field.put("money", jn);
                field.put("huankuanqx", time);
                field.put("uid", SPUtils.getUserId(getApplicationContext()));
                // Serialization happens only after every key is set; keys added to field after
                // this line would not reach the request.
                StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
                params.setBodyEntity(stringEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // POST to the service address; the response is handled in the callbacks below.
            MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.loan-service.example/service.php", params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // The response must contain a head object with res_code, res_msg and res_arg,
                    // or a JSONException skips the rest. res_arg is the text shown to the user.
                    String s = responseInfo.result.toString();
                    LoadingDialog.dismissDialog();
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject head = object.getJSONObject("head");
                        String res_code = head.getString("res_code");
                        head.getString("res_msg");
                        String res_arg = head.getString("res_arg");
                        Toast.makeText(DaikuanNext.this, res_arg, Toast.LENGTH_SHORT).show();

                        // Only the code 0000 closes the screen. Any other code leaves panel 3 open
                        // with the answers intact, so the user can submit again.
                        if (res_code.equals("0000")) {
                            DaikuanNext.this.finish();
                        }

                    } catch (JSONException e) {
                        // Reached when the response is not the expected JSON, or when head or one
                        // of its three keys is missing.
                        e.printStackTrace();
                        LoadingDialog.dismissDialog();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // The failure message from the HTTP library is shown as is, and the dialog is
                    // closed so the form can be used again.
                    Toast.makeText(DaikuanNext.this, s, Toast.LENGTH_SHORT).show();
                    LoadingDialog.dismissDialog();
                }
            });
        }
    }

    /**
     * Shows a choice between album and camera for one side of the ID card. The two codes go to
     * startActivityForResult, so onActivityResult can later tell the side and the route apart.
     */
    private void chooseIdImage(final int albumRequestCode, final int cameraRequestCode) {
        int permission = ActivityCompat
                .checkSelfPermission(DaikuanNext.this, "android.permission.CAMERA");
        // Only CAMERA is checked, but the request asks for all three permissions at once. The
        // source dialog below is shown right away, without waiting for the grant result; the
        // camera starts only once CAMERA is granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DaikuanNext.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        // Item index 0 is the album and index 1 is the camera; the which values checked below
        // depend on this order.
        final CharSequence[] items = {"相册", "拍照"};

        AlertDialog dlg = new AlertDialog.Builder(DaikuanNext.this)
                .setTitle("选择图片来源")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 调用本地相册
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                                    albumRequestCode);
                        } else if (which == 1 && ActivityCompat.checkSelfPermission(DaikuanNext.this,
                                "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {// 调用照相Activity
                            Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // getOutputMediaFileUri records the target path in mCameraPath before
                            // the camera starts. The camera writes the full image to that file, so
                            // the handler reads the path instead of the returned intent.
                            Uri imageUri = getOutputMediaFileUri();
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(openCameraIntent, cameraRequestCode);
                        }
                    }
                }).create();
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two switches follow. The first matches the result code for the income (11) and city (20)
        // activities; the second matches the request code for the four image routes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 11:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The monthly income arrives as the shouru extra and fills both the field that
                    // gets sent and the view that gets validated.
                    yueincome = extras.getString("shouru");
                    dk_ysr.setText(yueincome);
                }
                break;
            case 20:
                if (data != null) {
                    // Names are kept for display and cityname is sent later; the ids shengid and
                    // shiid go to province and city.
                    Bundle extras = data.getExtras();
                    provincename = extras.getString("sheng");
                    cityname = extras.getString("shi");
                    province = extras.getString("shengid");
                    city = extras.getString("shiid");
                    // Names are joined with no separator, for example Zhejiang and Hangzhou show
                    // as ZhejiangHangzhou.
                    dk_city.setText(provincename + cityname);
                }
                break;
            default:
                break;
        }

        // Matched on the request code, so the image routes are told apart by the codes
        // chooseIdImage passed.
        switch (requestCode) {
            case IMAGE_CAMERA_1:// 拍照
                // A cancelled camera leaves the side as it was; otherwise the recorded path is
                // loaded as the image for this side.
                if (resultCode == RESULT_OK && mCameraPath != null) {
                    mCameraPath1 = mCameraPath;
                    Bitmap bitmap = ImageUtils.getSmallBitmap(mCameraPath1);
                    shenfenzheng_z.setImageBitmap(bitmap);
                }
                break;
            case IMAGE_PICTURE_1:// 相册
                // A cancelled album pick returns no data, and the front image then stays as it
                // was.
                if (data != null) {
                    // mCameraPath is overwritten by album picks too, so it always holds the latest
                    // path from either route.
                    mCameraPath = PicturePath
                            .getPath(getApplicationContext(), data.getData());
                    // Copying into the side's own field right away keeps a later pick for the
                    // other side from changing this side's path.
                    mCameraPath1 = mCameraPath;
                    Bitmap bitmap = ImageUtils.getSmallBitmap(mCameraPath1);
                    shenfenzheng_z.setImageBitmap(bitmap);
                }
                break;
            case IMAGE_CAMERA_2:// 拍照
                // Same rule as the front camera case, applied to the back side image view.
                if (resultCode == RESULT_OK && mCameraPath != null) {
                    mCameraPath2 = mCameraPath;
                    Bitmap bitmap = ImageUtils.getSmallBitmap(mCameraPath2);
                    shenfenzheng_f.setImageBitmap(bitmap);
                }
                break;
            case IMAGE_PICTURE_2:// 相册
                // Same album handling as the front, writing to mCameraPath2 and the back image
                // view.
                if (data != null) {
                    mCameraPath = PicturePath
                            .getPath(getApplicationContext(), data.getData());
                    mCameraPath2 = mCameraPath;
                    Bitmap bitmap = ImageUtils.getSmallBitmap(mCameraPath2);
                    shenfenzheng_f.setImageBitmap(bitmap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 生成拍照图片保存文件的uri，并记录其路径
     */
    protected Uri getOutputMediaFileUri() {
        // Photos go into a Night folder under the shared public Pictures directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Night");
        // The folder is created on first use. If creation fails, the method logs, returns null and
        // leaves mCameraPath unchanged.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // Names follow the shape IMG_ plus an eight-digit date, an underscore, a six-digit time
        // and .jpg, so a new name is made for each second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        // Stored before returning, because onActivityResult reads this field to find the file the
        // camera wrote.
        mCameraPath = file.getAbsolutePath();
        // A file scheme Uri that points straight at the path recorded above.
        return Uri.fromFile(file);
    }

    private void getData() {
        // With no network, the form starts empty and only a toast is shown.
        if (!NetworkAvailable.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json;charset=utf-8");
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject field = new JSONObject();
            try {
                // Lookup request: the code Publics_loaninfo with only the user id in field.
                head.put("code", "Publics_loaninfo");
                field.put("uid", SPUtils.getUserId(getApplicationContext()));
                json.put("head", head);
                json.put("field", field);
                field.put("uid", SPUtils.getUserId(getApplicationContext()));
                StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
                params.setBodyEntity(stringEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.loan-service.example/service.php", params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    String s = responseInfo.result.toString();
                    LoadingDialog.dismissDialog();
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject head = object.getJSONObject("head");
                        String res_code = head.getString("res_code");
                        head.getString("res_msg");
                        head.getString("res_arg");

                        // On code 0000 every key is read with getString, which throws when a key
                        // is missing. For example, a missing idno leaves the earlier fields
                        // already changed, while every view keeps its old text, since the setText
                        // calls come only after all the reads.
                        if (res_code.equals("0000")) {
                            JSONObject body = object.getJSONObject("body");
                            profession = body.getString("profession");
                            yueincome = body.getString("yueincome");
                            xycard = body.getString("xycard");
                            mxfc = body.getString("mxfc");
                            mxchec = body.getString("mxchec");
                            successdaikuan = body.getString("successdaikuan");
                            xinyong = body.getString("xinyong");
                            // mobile has no other source, so the phone value in the submission
                            // depends on this response having arrived.
                            mobile = body.getString("mobile");
                            nickname = body.getString("nickname");
                            provincename = body.getString("provincename");
                            cityname = body.getString("cityname");
                            incomeform = body.getString("incomeform");
                            company = body.getString("company");
                            worktime = body.getString("worktime");
                            gjijin = body.getString("gjijin");
                            shebao = body.getString("shebao");
                            province = body.getString("province");
                            city = body.getString("city");
                            idno = body.getString("idno");

                            // The views are filled only after all nineteen reads succeed. Because
                            // the fields above were set too, the views and fields match for each
                            // answer after this.
                            dk_phone.setText(mobile);
                            dk_idnumber.setText(idno);
                            // Joined with no separator, as in the city result handler.
                            dk_city.setText(provincename + cityname);
                            dk_shenfen.setText(profession);
                            dk_shourutype.setText(incomeform);
                            dk_ysr.setText(yueincome);
                            dk_gstype.setText(company);
                            dk_worktime.setText(worktime);
                            dk_gjj.setText(gjijin);
                            dk_shebao.setText(shebao);
                            dk_xyk.setText(xycard);
                            dk_fc.setText(mxfc);
                            dk_cc.setText(mxchec);
                            dk_success.setText(successdaikuan);
                            dk_xinyong.setText(xinyong);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoadingDialog.dismissDialog();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed lookup is silent: the form stays as it is and the user fills in
                    // every answer by hand.
                    LoadingDialog.dismissDialog();
                }
            });
        }
    }

}
