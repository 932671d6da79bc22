/*
 * Runs a two-page loan quota estimate form. On the first page the user picks occupation, monthly
 * income, credit card, property, car, past loan success and credit standing; occupation and each
 * of the last five come from action sheets, and income comes from a separate YueShouru screen. The
 * Next button then totals a quota from four boolean and numeric flags and switches to the second
 * page. On the second page the user enters a name and an 11-digit phone number, and the whole
 * profile is POSTed as JSON. A "0000" reply opens CepingJieguo with the quota and its percentage
 * of 79000. The button's own label is the page state that onClick, the back icon and onNewIntent
 * all read and write.
 */
package com.renlelia.daikuanapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own rows, the back icon and the Next button, so onClick
 * dispatches on view id.
 */
public class EDuCeping extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tappable rows on the first page; each opens a picker for one profile item.
     */
    private LinearLayout zysf;
    private LinearLayout ysr;
    private LinearLayout xyk;
    private LinearLayout fc;
    private LinearLayout cc;
    private LinearLayout dkjl;
    private LinearLayout xyqk;
    /**
     * Name and phone inputs, shown on the second page and read only when submitting.
     */
    private EditText edu_name;
    private EditText edu_phone;
    /**
     * Labels inside the rows that echo the chosen option back to the user.
     */
    private TextView zysf_text;
    private TextView ysr_text;
    private TextView xyk_text;
    private TextView mxfctext;
    private TextView mxcctext;
    private TextView daikuancg;
    private TextView xyqktext;
    /**
     * Its text, either "下一步" or "立即测评", records which page is showing and decides what both it and
     * the back icon do.
     */
    private Button cepingnext;
    /**
     * Containers for the first page (the pickers) and the second page (name and phone), toggled
     * between VISIBLE and GONE.
     */
    private LinearLayout first;
    private LinearLayout second;
    private ImageView ceping_back;
    /**
     * Accumulator for the quota; it starts at the 2000 base, gets the bonuses added, and is reset
     * to 2000 after each calculation.
     */
    private int lastEdu = 2000;
    /**
     * Scoring flags set by the pickers alongside their display strings; only these feed the quota,
     * and the display strings are what gets sent to the server.
     */
    private boolean hasCreditCard = false;
    private boolean hasHouse = false;
    private boolean hasGoodCredit = false;
    /**
     * 0 means no car, 1 means a car in the user's name, 2 means a car already pledged, matching
     * the three car sheet items.
     */
    private int carStatus = 0;
    /**
     * Selected option texts; each must be non-empty before the first page can advance, and all of
     * them are sent in the request field object.
     */
    private String zysfstr;
    private String ysrstr;
    private String xinyk;
    private String mxfc;
    private String mxchec;
    private String xinyong;
    private String dksuccess;
    private String phone;
    /**
     * Last computed quota, kept after lastEdu is reset so that upData and the result screen can
     * use it.
     */
    private int last = 2000;

    /**
     * Inflates the layout, resolves the views, then registers this activity on every interactive
     * view; init must run first or the listener calls would hit null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_ceping);
        init();
        cepingnext.setOnClickListener(this);
        ceping_back.setOnClickListener(this);
        zysf.setOnClickListener(this);
        ysr.setOnClickListener(this);
        xyk.setOnClickListener(this);
        fc.setOnClickListener(this);
        cc.setOnClickListener(this);
        dkjl.setOnClickListener(this);
        xyqk.setOnClickListener(this);
    }

    /**
     * Looks up each widget once and caches it in a field; the other methods assume these lookups
     * succeeded.
     */
    private void init() {
        edu_phone = (EditText) findViewById(R.id.edu_phone);
        edu_name = (EditText) findViewById(R.id.edu_name);
        xyqktext = (TextView) findViewById(R.id.xyqktext);
        daikuancg = (TextView) findViewById(R.id.daikuancg);
        mxcctext = (TextView) findViewById(R.id.mxcc);
        mxfctext = (TextView) findViewById(R.id.mxfc);
        xyk_text = (TextView) findViewById(R.id.xyk_text);
        ysr_text = (TextView) findViewById(R.id.ysr_text);
        zysf = (LinearLayout) findViewById(R.id.zysf);
        ysr = (LinearLayout) findViewById(R.id.ysr);
        xyk = (LinearLayout) findViewById(R.id.xyk);
        fc = (LinearLayout) findViewById(R.id.fc);
        cc = (LinearLayout) findViewById(R.id.cc);
        dkjl = (LinearLayout) findViewById(R.id.dkjl);
        xyqk = (LinearLayout) findViewById(R.id.xyqk);
        zysf_text = (TextView) findViewById(R.id.zysf_text);
        first = (LinearLayout) findViewById(R.id.cepingfirst);
        second = (LinearLayout) findViewById(R.id.cepingsecond);
        cepingnext = (Button) findViewById(R.id.cepingnext);
        ceping_back = (ImageView) findViewById(R.id.ceping_back);
    }

    /**
     * Routes every click by view id; picker cases only record choices, and the cepingnext case
     * moves between pages and finally submits.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ceping_back:
                // On the first page the back icon offers to abandon the whole form; on the second
                // page it only returns to the first page and keeps all choices.
                if (cepingnext.getText().equals("下一步")) {
                    new AlertDialog.Builder(this)
                            .setTitle("放弃本次操作")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Confirming "是" closes the activity, while "否" just
                                            // closes the dialog and leaves the form as it was.
                                            finish();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

                } else if (cepingnext.getText().equals("立即测评")) {
                    // Restoring the "下一步" label puts the state back on page one, so the next press
                    // recalculates the quota from the current choices.
                    cepingnext.setText("下一步");
                    first.setVisibility(View.VISIBLE);
                    second.setVisibility(View.GONE);
                }
                break;
            // The occupation choice only sets display text and zysfstr; it has no scoring flag and
            // does not change the quota.
            case R.id.zysf:
                new ActionSheetDialog(this)
                        .builder()
                        .setCancelable(false)
                        .addSheetItem("上班族", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        zysf_text.setText("上班族");
                                        zysfstr = "上班族";
                                    }
                                })
                        .addSheetItem("个体户", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        zysf_text.setText("个体户");
                                        zysfstr = "个体户";
                                    }
                                })
                        .addSheetItem("企业主", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        zysf_text.setText("企业主");
                                        zysfstr = "企业主";
                                    }
                                })
                        .addSheetItem("自由职业", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        zysf_text.setText("自由职业");
                                        zysfstr = "自由职业";
                                    }
                                })
                        .addSheetItem("学生", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        zysf_text.setText("学生");
                                        zysfstr = "学生";
                                    }
                                }).show();
                break;
            case R.id.ysr:
                // Income is picked on another screen; the reply is handled in onActivityResult,
                // which sets ysrstr.
                Intent intent = new Intent(getApplicationContext(), YueShouru.class);
                startActivityForResult(intent, 30);
                break;
            case R.id.xyk:
                // Credit card choice: "是" sets hasCreditCard, which is worth 5000 in the quota.
                new ActionSheetDialog(this).builder().setCancelable(false)
                        .addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        xyk_text.setText("否");
                                        hasCreditCard = false;
                                        xinyk = "否";
                                    }
                                })
                        .addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        xyk_text.setText("是");
                                        xinyk = "是";
                                        hasCreditCard = true;
                                    }
                                }).show();
                break;
            case R.id.fc:
                // Any of the five property types sets hasHouse, worth 50000; only "无房产" clears it,
                // so the property type itself never changes the amount.
                new ActionSheetDialog(this)
                        .builder()
                        .setCancelable(false)
                        .addSheetItem("无房产", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxfctext.setText("无房产");
                                        mxfc = "无房产";
                                        // Each item writes the label, the string and the flag
                                        // together, so a non-empty mxfc always comes with a flag
                                        // that matches it.
                                        hasHouse = false;
                                    }
                                })
                        .addSheetItem("商品住宅", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxfctext.setText("商品住宅");
                                        mxfc = "商品住宅";
                                        hasHouse = true;
                                    }
                                })
                        .addSheetItem("商铺", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxfctext.setText("商铺");
                                        mxfc = "商铺";
                                        hasHouse = true;
                                    }
                                })
                        .addSheetItem("办公楼", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxfctext.setText("办公楼");
                                        mxfc = "办公楼";
                                        hasHouse = true;
                                    }
                                })
                        .addSheetItem("厂房", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxfctext.setText("厂房");
                                        mxfc = "厂房";
                                        hasHouse = true;
                                    }
                                })
                        .addSheetItem("宅基地/自建房", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxfctext.setText("宅基地/自建房");
                                        mxfc = "宅基地/自建房";
                                        hasHouse = true;
                                    }
                                }).show();
                break;
            case R.id.cc:
                // The car choice maps the three items to carStatus 0, 1 and 2, worth 0, 20000 and
                // 2000 respectively.
                new ActionSheetDialog(this)
                        .builder()
                        .setCancelable(false)
                        .addSheetItem("无车产", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxcctext.setText("无车产");
                                        mxchec = "无车产";
                                        carStatus = 0;
                                    }
                                })
                        .addSheetItem("名下有车", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxcctext.setText("名下有车");
                                        mxchec = "名下有车";
                                        carStatus = 1;
                                    }
                                })
                        .addSheetItem("有车但车已被抵押", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        mxcctext.setText("有车但车已被抵押");
                                        mxchec = "有车但车已被抵押";
                                        carStatus = 2;
                                    }
                                }).show();
                break;
            case R.id.dkjl:
                // Past loan success is recorded only as dksuccess for the request; it has no
                // effect on the quota.
                new ActionSheetDialog(this).builder().setCancelable(false)
                        .addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        daikuancg.setText("否");
                                        dksuccess = "否";
                                    }
                                })
                        .addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        daikuancg.setText("是");
                                        dksuccess = "是";
                                    }
                                }).show();
                break;
            case R.id.xyqk:
                // Only "信用记录良好" sets hasGoodCredit, worth 2000; the other three credit options all
                // leave it false.
                new ActionSheetDialog(this).builder().setCancelable(false)
                        .addSheetItem("无信用记录", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        xyqktext.setText("无信用记录");
                                        xinyong = "无信用记录";
                                        hasGoodCredit = false;
                                    }
                                })
                        .addSheetItem("信用记录良好", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        xyqktext.setText("信用记录良好");
                                        xinyong = "信用记录良好";
                                        hasGoodCredit = true;
                                    }
                                })
                        .addSheetItem("少量逾期", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        xyqktext.setText("少量逾期");
                                        xinyong = "少量逾期";
                                        hasGoodCredit = false;
                                    }
                                })
                        .addSheetItem("征信较差", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        xyqktext.setText("征信较差");
                                        xinyong = "征信较差";
                                        hasGoodCredit = false;
                                    }

                                }).show();
                break;
            case R.id.cepingnext:
                // Page one: every choice must be made, then the quota is computed and page two is
                // shown.
                if (cepingnext.getText().equals("下一步")) {
                    // TextUtils.isEmpty treats both null (never picked) and "" (cleared by
                    // onNewIntent) as missing.
                    if (!TextUtils.isEmpty(zysfstr)
                            && !TextUtils.isEmpty(ysrstr)
                            && !TextUtils.isEmpty(xinyk)
                            && !TextUtils.isEmpty(mxfc)
                            && !TextUtils.isEmpty(mxchec)
                            && !TextUtils.isEmpty(dksuccess)
                            && !TextUtils.isEmpty(xinyong)) {
                        // Changing the label here is what makes the next press of this button
                        // submit instead of recalculating.
                        cepingnext.setText("立即测评");
                        first.setVisibility(View.GONE);
                        second.setVisibility(View.VISIBLE);
                        // Worked example: card yes, commercial housing, good credit and own car
                        // give 2000+5000+50000+2000+20000 = 79000, the highest total possible and
                        // the divisor used for progress; no bonuses leave the 2000 base.
                        if (hasCreditCard) lastEdu += 5000;
                        if (hasHouse) lastEdu += 50000;
                        if (hasGoodCredit) lastEdu += 2000;
                        if (carStatus == 1) lastEdu += 20000;
                        if (carStatus == 2) lastEdu += 2000;
                        // Resetting the accumulator right after copying it means going back and
                        // pressing Next again starts from 2000 and does not stack the bonuses
                        // twice.
                        last = lastEdu;
                        lastEdu = 2000;
                    } else {
                        Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    }
                } else if (cepingnext.getText().equals("立即测评")) {
                    // Page two: name and phone are checked in order and the first failure shows a
                    // toast and stops the submit.
                    if (TextUtils.isEmpty(edu_name.getText())) {
                        Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(edu_phone.getText())) {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the length is checked, so any 11 characters the input allows will pass.
                    if(edu_phone.getText().length()!=11){
                        Toast.makeText(EDuCeping.this,"请输入11位手机号",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Uses the quota already saved in last, not anything recomputed here.
                    upData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Income reply from YueShouru, started with request code 30 in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The match is on resultCode, not requestCode, so the income screen has to set result code
        // 30 for its value to be taken.
        switch (resultCode) {
            case 30:
                if (data != null) {
                    // getExtras is called without a null check, so the reply intent must carry
                    // extras holding "ysrstr".
                    ysrstr = data.getExtras().getString("ysrstr");
                    ysr_text.setText(ysrstr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the abandon dialog for whichever key event reaches here, just as the back icon does on
     * page one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        new AlertDialog.Builder(this)
                .setTitle("放弃本次操作")
                .setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
        // Returning true for the back key consumes it, so the activity stays open until "是" is
        // confirmed; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a loading dialog, builds the JSON body, POSTs it with the app-wide HTTP client, and
     * handles the reply on the callback.
     */
    private void upData() {
        LoadingDialog.showDialog(this);
        RequestParams params = new RequestParams();
        // The body is raw JSON set as an entity, not form parameters, so the header has to declare
        // the JSON type.
        params.addHeader("Content-Type", "application/json;charset=utf-8");//注意Content-Type的值必须为json。
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            // Request shape: {"head":{"code":"Publics_limits"},"field":{uid, the seven choices,
            // phone, truename, edu}}.
            head.put("code", "Publics_limits");
            field.put("uid", SPUtils.getUserId(getApplicationContext()));
            // The field object is attached before it is filled; org.json keeps the reference, so
            // the puts below still appear in the serialized body.
            json.put("head", head);
            json.put("field", field);

            field.put("uid", SPUtils.getUserId(getApplicationContext()));
            field.put("zysf", zysfstr);
            field.put("ysr", ysrstr);
            field.put("xinyk", xinyk);
            field.put("mxfc", mxfc);
            field.put("mxchec", mxchec);
            field.put("dksuccess", dksuccess);
            field.put("xinyong", xinyong);
            field.put("phone", edu_phone.getText().toString());
            field.put("truename", edu_name.getText().toString());
            // The quota is sent as a string, for example "79000", and not as a JSON number.
            field.put("edu", last + "");
            // The body is encoded as UTF-8 so the Chinese option texts and the name arrive intact.
            StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            // A failure while building is only printed; the send below runs no matter what.
            e.printStackTrace();
        }
        // The callback reports back on the UI thread, which is why it can touch toasts and start
        // activities directly.
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.loanservice.example/service.php", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The loading dialog is closed before parsing, so it is gone whether or not the
                // reply parses.
                String s = responseInfo.result.toString();
                LoadingDialog.dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject head = jsonObject.getJSONObject("head");
                    // All three head keys are read with getString, so if any is missing a
                    // JSONException is thrown and no toast or navigation happens.
                    String res_code = head.getString("res_code");
                    String res_msg = head.getString("res_msg");
                    String res_arg = head.getString("res_arg");
                    // The server's res_arg text is shown for every reply code, success or not.
                    Toast.makeText(EDuCeping.this, res_arg, Toast.LENGTH_SHORT).show();
                    // Only "0000" counts as success; any other code leaves the user on page two to
                    // try again.
                    if (res_code.equals("0000")) {
                        // Integer percentage of the 79000 maximum, truncated: 2000 gives
                        // 200000/79000 = 2, and 54000 (house plus pledged car) gives 68.
                        int progress = last * 100 / 79000;
                        Intent intent = new Intent(getApplicationContext(), CepingJieguo.class);
                        intent.putExtra("progress", progress);
                        intent.putExtra("ed", last);
                        // This activity stays on the stack under the result screen; coming back to
                        // it with TAG "66" clears it through onNewIntent.
                        startActivity(intent);

                    }
                } catch (JSONException e) {
                    // The dialog was already dismissed above; calling dismiss again here only
                    // repeats that step.
                    e.printStackTrace();
                    LoadingDialog.dismissDialog();
                }
            }

            // Network or HTTP failure only closes the loading dialog; the user gets no message and
            // stays on page two.
            @Override
            public void onFailure(HttpException e, String s) {
                LoadingDialog.dismissDialog();
            }
        });
    }

    /**
     * Reached when this activity is brought back with a new intent instead of being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // TAG "66" resets the form to an empty page one; any other intent leaves the current state
        // untouched.
        if (intent != null && "66".equals(intent.getStringExtra("TAG"))) {
            cepingnext.setText("下一步");
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            // Strings become "" rather than null, and isEmpty rejects both. The scoring flags are
            // left alone, but each one is rewritten when its string is picked again, so they are
            // current by the time Next passes.
            zysfstr = "";
            ysrstr = "";
            xinyk = "";
            mxfc = "";
            mxchec = "";
            dksuccess = "";
            xinyong = "";
            zysf_text.setText("");
            ysr_text.setText("");
            xyk_text.setText("");
            mxfctext.setText("");
            mxcctext.setText("");
            daikuancg.setText("");
            xyqktext.setText("");
            edu_name.setText("");
            edu_phone.setText("");
        }
    }
}
