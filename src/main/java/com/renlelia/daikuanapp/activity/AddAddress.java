/*
 * Shows a form for a receiver's name, phone and address plus shengfen and chengshi picks, and
 * sends it as a JSON POST that either adds a new entry or edits an existing one. The intent extra
 * "type" decides the mode. With "1" the form starts empty and upData sends User_addressadd. With
 * "2" the form is preloaded from extras and changeData sends User_addressedit. All three picker
 * rows open ChooseCity for a result, and onActivityResult stores the chosen names and ids in
 * fields that both senders read. A reply whose res_code is "0000" closes the screen; any other
 * reply only shows res_arg.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddress extends AppCompatActivity {
    private ImageView add_addressBack;
    private TextView address_addok;
    private LinearLayout chose_shengfen;
    private LinearLayout chose_chengshi;
    private LinearLayout chose_xianqu;
    private EditText recevier_name;
    private EditText recevier_phone;
    private EditText recevier_address;
    private TextView shengfen;
    private TextView chengshi;
    private TextView xianqu;
    /**
     * Names and ids set by onActivityResult or, in mode "2", by the extras; shengid and shiid go
     * out as provinceid and cityid in both requests.
     */
    private String shengfenstr;
    private String chengshistr;
    private String xianqustr;
    private String shengid;
    private String shiid;
    private String quid;

    /**
     * Mode read from the "type" extra; the confirm click compares it with "1" and "2", and any
     * other value makes the click do nothing.
     */
    private String type;
    /**
     * Values of the entry being edited in mode "2"; id is sent back as the field id of
     * User_addressedit.
     */
    private String id;
    private String name;
    private String phone;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // init must run before the extras are read, because the preloading below writes into the
        // views that init looks up.
        init();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            // Mode "1" leaves the form empty. Only mode "2" fills it, including shengid and shiid,
            // so an edit sent without picking again reuses the stored ids.
            if (!type.equals("1")) {
                if (type.equals("2")) {
                    id = bundle.getString("id");
                    name = bundle.getString("cname");
                    phone = bundle.getString("cphone");
                    address = bundle.getString("caddress");
                    shengfenstr = bundle.getString("csheng");
                    shengid = bundle.getString("cshengid");
                    chengshistr = bundle.getString("cshi");
                    shiid = bundle.getString("cshiid");
                    recevier_name.setText(name);
                    recevier_phone.setText(phone);
                    recevier_address.setText(address);
                    shengfen.setText(shengfenstr);
                    chengshi.setText(chengshistr);
                }
        }
        }
    }

    private void init() {
        add_addressBack = (ImageView) findViewById(R.id.add_addressBack);
        address_addok = (TextView) findViewById(R.id.address_addok);
        recevier_name = (EditText) findViewById(R.id.recevier_name);
        recevier_phone = (EditText) findViewById(R.id.recevier_phone);
        recevier_address = (EditText) findViewById(R.id.recevier_address);
        chose_shengfen = (LinearLayout) findViewById(R.id.chose_shengfen);
        chose_chengshi = (LinearLayout) findViewById(R.id.chose_chengshi);
        chose_xianqu = (LinearLayout) findViewById(R.id.chose_xianqu);
        shengfen = (TextView) findViewById(R.id.shengfen);
        chengshi = (TextView) findViewById(R.id.chengshi);
        xianqu = (TextView) findViewById(R.id.xianqu);
        // Dispatches by mode: "1" adds through upData and "2" edits through changeData; other
        // values send no request.
        address_addok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("1")) {
                    upData();
                }else if(type.equals("2")){
                    changeData();
                }

            }
        });
        // All three rows open the same ChooseCity screen, and its result sets shengfen and
        // chengshi together.
        chose_shengfen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Chose();
            }
        });
        chose_chengshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Chose();
            }
        });
        chose_xianqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Chose();
            }
        });
        add_addressBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends User_addressedit with the current form text and the stored id, uid, shengid and shiid.
     * Unlike upData it checks only the network, so empty text fields go out as empty strings.
     */
    private void changeData() {
        if (!NetworkAvailable.isNetworkAvailable(
                getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络连接",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The body has the same shape as in upData: head.code names the operation and field
            // carries the data.
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type",
                    "application/json;charset=utf-8");
            JSONObject object = new JSONObject();
            JSONObject headObj = new JSONObject();
            JSONObject fieObj = new JSONObject();
            try {
                headObj.put("code", "User_addressedit");
                // field is attached before it is filled; org.json keeps the reference, so the puts
                // below still appear in the serialized body.
                object.put("head", headObj);
                object.put("field", fieObj);
                fieObj.put("id",id);
                // uid comes from SPUtils.getUserId, read through the application context.
                fieObj.put("uid",
                        SPUtils.getUserId(getApplicationContext()));
                fieObj.put("name", recevier_name.getText().toString());
                fieObj.put("phone", recevier_phone.getText().toString());
                fieObj.put("provinceid", shengid);
                fieObj.put("cityid",
                        shiid);
                fieObj.put("address", recevier_address.getText().toString());

                // The whole object is serialized once, after every put, and encoded as UTF-8 to
                // match the Content-Type header.
                StringEntity stringEntity = new StringEntity(
                        object.toString(), "UTF-8");
                params.setBodyEntity(stringEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Asynchronous POST through the app-wide HttpUtils from MyApp; the callbacks run after
            // this method has returned.
            MyApp.getInstance().getHttpUtils()
                    .send(HttpRequest.HttpMethod.POST, "https://www.service.example/service.php",
                            params, new RequestCallBack<Object>() {

                                @Override
                                public void onSuccess(
                                        ResponseInfo<Object> responseInfo) {
                                    // Parses head from the reply. A missing res_code, res_msg or
                                    // res_arg throws JSONException, which is only printed, so then
                                    // neither the toast nor finish happens.
                                    String result = responseInfo.result
                                            .toString();
                                    try {
                                        JSONObject json = new JSONObject(
                                                result);
                                        JSONObject head = json
                                                .getJSONObject("head");
                                        String res_code = head
                                                .getString(
                                                        "res_code");
                                        String res_msg = head
                                                .getString(
                                                        "res_msg");
                                        String res_arg = head
                                                .getString(
                                                        "res_arg");
                                        // res_arg is shown for every parsed reply, whether or not
                                        // it succeeded.
                                        Toast.makeText(AddAddress.this, res_arg,
                                                Toast.LENGTH_SHORT).show();
                                        // Only "0000" closes the screen; other codes leave the
                                        // form open for another try.
                                        if (res_code.equals("0000")) {
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(
                                        HttpException error,
                                        String msg) {
                                    // Transport errors show the shared inter_error string rather
                                    // than any text from the server.
                                    Toast.makeText(AddAddress.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                                }
                            });

        }
    }

    /**
     * Checks run in order: network, name, phone, then address. The first failure stops with its
     * own toast; for example, a filled name with an empty phone stops at the phone check. shengfen
     * and chengshi are not checked.
     */
    private void upData() {
        if (!NetworkAvailable.isNetworkAvailable(
                getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络连接",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(
                recevier_name.getText())) {
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(
                recevier_phone.getText())) {
            Toast.makeText(this, "请输入收货人电话", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(
                recevier_address.getText())) {
            Toast.makeText(this, "请输入详细收货地址", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type",
                    "application/json;charset=utf-8");
            JSONObject object = new JSONObject();
            JSONObject headObj = new JSONObject();
            JSONObject fieObj = new JSONObject();
            try {
                // The body matches changeData except that the code is User_addressadd and no id is
                // sent.
                headObj.put("code", "User_addressadd");
                object.put("head", headObj);
                object.put("field", fieObj);
                fieObj.put("uid",
                        SPUtils.getUserId(getApplicationContext()));
                fieObj.put("name", recevier_name.getText().toString());
                fieObj.put("phone", recevier_phone.getText().toString());
                // If nothing was picked, shengid and shiid are null, and org.json's put with a
                // null value leaves provinceid and cityid out of the body.
                fieObj.put("provinceid", shengid);
                fieObj.put("cityid",
                        shiid);
                fieObj.put("address", recevier_address.getText().toString());

                StringEntity stringEntity = new StringEntity(
                        object.toString(), "UTF-8");
                params.setBodyEntity(stringEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reply handling matches changeData: a res_arg toast, finish on "0000", and
            // inter_error on transport failure.
            MyApp.getInstance().getHttpUtils()
                    .send(HttpRequest.HttpMethod.POST, "https://www.service.example/service.php",
                            params, new RequestCallBack<Object>() {

                                @Override
                                public void onSuccess(
                                        ResponseInfo<Object> responseInfo) {
                                    String result = responseInfo.result
                                            .toString();
                                    try {
                                        JSONObject json = new JSONObject(
                                                result);
                                        JSONObject head = json
                                                .getJSONObject("head");
                                        String res_code = head
                                                .getString(
                                                        "res_code");
                                        String res_msg = head
                                                .getString(
                                                        "res_msg");
                                        String res_arg = head
                                                .getString(
                                                        "res_arg");
                                        Toast.makeText(AddAddress.this, res_arg,
                                                Toast.LENGTH_SHORT).show();
                                        if (res_code.equals("0000")) {
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(
                                        HttpException error,
                                        String msg) {
                                    Toast.makeText(AddAddress.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                                }
                            });

        }
    }


    /**
     * Request code 20 is passed, but onActivityResult switches on the result code, so the form
     * updates only when the picker returns result code 20.
     */
    private void Chose() {
        Intent intent = new Intent(getApplicationContext(), ChooseCity.class);

        startActivityForResult(intent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode, not requestCode. A cancelled picker returns RESULT_CANCELED,
        // which leaves every field unchanged.
        switch (resultCode) {
            case 20:
                if (data != null) {
                    // All four values are read from the extras. The names fill the labels, and the
                    // ids are what the next upData or changeData sends.
                    shengfenstr = data.getExtras().getString("sheng");
                    chengshistr = data.getExtras().getString("shi");
                    shengid = data.getExtras().getString("shengid");
                    shiid = data.getExtras().getString("shiid");
                    shengfen.setText(shengfenstr);
                    chengshi.setText(chengshistr);
                    // The detail field is overwritten with the two names joined with no separator;
                    // for example, "A" and "B" give "AB". This replaces anything typed earlier.
                    recevier_address.setText(shengfenstr + chengshistr);
                }
                break;
        }
    }
}
