/*
 * A form for the user's asset and credit profile, with five fields, loaded from the server when
 * the view is built and posted back on save. Each field is a single choice from a fixed list of
 * Chinese labels, picked in a bottom action sheet, and is stored both as the text of a TextView
 * and as a String field. Both requests use the same envelope: a JSON object whose "head" carries
 * an operation code and whose "field" carries the user id. The loading request fills the String
 * fields and the TextViews only when the reply's res_code is "0000", and the save request sends
 * the String fields as they stand.
 */
package com.renlelia.daikuanapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Fragment that also handles its own clicks: one listener covers the five choice rows and the save
 * button, told apart by view id in onClick.
 */
public class ZichanXinxi extends Fragment implements View.OnClickListener{
    private View        view;
    private TextView    xinyongka;
    private TextView    fangchan;
    private TextView    chechan;
    private TextView    cgdaikuan;
    private TextView    xinyongqingkuang;
    private LinearLayout    change_xinyongka;
    private LinearLayout    change_fangchan;
    private LinearLayout    change_chechan;
    private LinearLayout    change_havesuccess;
    private LinearLayout    change_xinyong;
    /**
     * Values sent on save, matched one-to-one with the TextViews above. Each stays null until the
     * load succeeds or the user picks an option, and each holds exactly the label text shown to
     * the user.
     */
    private String          xycard;
    private String          mxfc;
    private String          mxchec;
    private String          successdaikuan;
    private String          xinyong;
    private Button          zichanxinxi_save;
    /**
     * Inflates the layout, binds the views and then starts the load. init must run before getData
     * because the load callback writes into the TextViews, which would still be null otherwise.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.zichanxinxi,container,false);
        init();
        getData();
        return view;
    }
    /**
     * Looks up every view in the inflated layout, so it needs the view field set first. It
     * registers this fragment as the click listener on the five rows and the save button.
     */
    private void init(){
        chechan = (TextView) view.findViewById(R.id.chechan);
        cgdaikuan = (TextView) view.findViewById(R.id.cgdaikuan);
        xinyongqingkuang = (TextView) view.findViewById(R.id.xinyongqingkuang);
        fangchan = (TextView) view.findViewById(R.id.fangchan);
        xinyongka = (TextView) view.findViewById(R.id.xinyongka);
        change_xinyongka = (LinearLayout) view.findViewById(R.id.change_xinyongka);
        change_fangchan = (LinearLayout) view.findViewById(R.id.change_fangchan);
        change_chechan = (LinearLayout) view.findViewById(R.id.change_chechan);
        change_havesuccess = (LinearLayout) view.findViewById(R.id.change_havesuccess);
        change_xinyong = (LinearLayout) view.findViewById(R.id.change_xinyong);
        zichanxinxi_save = (Button) view.findViewById(R.id.zichanxinxi_save);
        change_xinyongka.setOnClickListener(this);
        change_fangchan.setOnClickListener(this);
        change_chechan.setOnClickListener(this);
        change_havesuccess.setOnClickListener(this);
        change_xinyong.setOnClickListener(this);
        zichanxinxi_save.setOnClickListener(this);
    }
    /**
     * Each row opens a fresh action sheet, so nothing is kept between taps. A choice overwrites
     * any earlier one or any value loaded from the server.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_xinyongka:
                // setCancelable(false) keeps the sheet open until an item is chosen. In each
                // item's callback the same literal goes to both the TextView and the field, so
                // what is shown and what is sent cannot drift apart; the which index is ignored.
                new ActionSheetDialog(getActivity()).builder().setCancelable(false).addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xinyongka.setText("否");
                                xycard = "否";
                            }
                        }).addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xinyongka.setText("是");
                                xycard = "是";
                            }
                        }).show();
                break;
            case R.id.change_fangchan:
                // Property sheet with six labels. The label string itself, for example "商铺", is
                // what mxfc takes and what is later posted as mxfc.
                new ActionSheetDialog(getActivity()).builder().setCancelable(false).addSheetItem("无房产", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fangchan.setText("无房产");
                                mxfc = "无房产";
                            }
                        }).addSheetItem("商品住宅", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fangchan.setText("商品住宅");
                                mxfc = "商品住宅";
                            }
                        }).addSheetItem("商铺", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fangchan.setText("商铺");
                                mxfc = "商铺";
                            }
                        }).addSheetItem("办公楼", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fangchan.setText("办公楼");
                                mxfc = "办公楼";
                            }
                        }).addSheetItem("厂房", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fangchan.setText("厂房");
                                mxfc = "厂房";
                            }
                        }).addSheetItem("宅基地/自建房", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fangchan.setText("宅基地/自建房");
                                mxfc = "宅基地/自建房";
                            }
                        }).show();
                break;
            case R.id.change_chechan:
                // Vehicle sheet with three labels, stored in mxchec.
                new ActionSheetDialog(getActivity()).builder().setCancelable(false).addSheetItem("无车产", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                chechan.setText("无车产");
                                mxchec = "无车产";
                            }
                        }).addSheetItem("名下有车", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                chechan.setText("名下有车");
                                mxchec = "名下有车";
                            }
                        }).addSheetItem("有车但车已被抵押", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                chechan.setText("有车但车已被抵押");
                                mxchec = "有车但车已被抵押";
                            }
                        }).show();
                break;
            case R.id.change_havesuccess:
                // Yes/no sheet of the same form as the first row, stored in successdaikuan.
                new ActionSheetDialog(getActivity()).builder().setCancelable(false).addSheetItem("否", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                cgdaikuan.setText("否");
                                successdaikuan = "否";
                            }
                        }).addSheetItem("是", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                cgdaikuan.setText("是");
                                successdaikuan = "是";
                            }
                        }).show();
                break;
            case R.id.change_xinyong:
                // Credit history sheet with four labels, stored in xinyong.
                new ActionSheetDialog(getActivity()).builder().setCancelable(false).addSheetItem("无信用记录", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xinyongqingkuang.setText("无信用记录");
                                xinyong = "无信用记录";
                            }
                        }).addSheetItem("信用记录良好", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xinyongqingkuang.setText("信用记录良好");
                                xinyong = "信用记录良好";
                            }
                        }).addSheetItem("少量逾期", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xinyongqingkuang.setText("少量逾期");
                                xinyong = "少量逾期";
                            }
                        }).addSheetItem("征信较差", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xinyongqingkuang.setText("征信较差");
                                xinyong = "征信较差";
                            }
                        }).show();
                break;
            // Save posts whatever the five fields hold at this moment. No selection is required
            // first.
            case R.id.zichanxinxi_save:
                upData();
                break;
        }
    }

    /**
     * Builds the save envelope with operation code "User_zcxx" and the user id plus the five
     * fields, then posts it asynchronously. The only result shown to the user is a toast.
     */
    private void upData() {
        RequestParams params = new RequestParams();
        // The body is raw JSON text, not form parameters, so the content type is set by hand to
        // match the StringEntity below.
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "User_zcxx");
            // The user id comes from SharedPreferences through SPUtils, so it reflects whatever
            // login state was saved there.
            field.put("uid", SPUtils.getUserId(getActivity()));
            // In org.json, put with a null value removes the key. A field the user never set and
            // the load never filled is therefore left out of the request rather than sent as null.
            field.put("xycard",xycard);
            field.put("mxfc",mxfc);
            field.put("mxchec",mxchec);
            field.put("successdaikuan",successdaikuan);
            field.put("xinyong",xinyong);
            json.put("head", head);
            json.put("field", field);
            // The StringEntity constructor can throw for an unsupported charset. That exception
            // and any JSONException land in the catch below, which only prints the trace, and the
            // send after it runs either way.
            StringEntity stringEntity = new StringEntity(
                    json.toString(), "UTF-8");
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same endpoint as getData; the server tells the two operations apart by the head code
        // alone.
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                "https://www.loanservice.example/service.php", params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        // The reply can arrive after the fragment has been detached. In that case
                        // getActivity returns null and the Toast would have no context, so the
                        // callback stops here.
                        if (getActivity() == null) return;
                        String s = responseInfo.result.toString();
                        // The dialog is dismissed before parsing, so it closes even when the reply
                        // is malformed. The second dismiss in the catch runs after this one.
                        LoadingDialog.dismissDialog();
                        try {
                            JSONObject object = new JSONObject(s);
                            JSONObject head = object.getJSONObject("head");
                            String res_code = head.getString("res_code");
                            String res_msg = head.getString("res_msg");
                            String res_arg = head.getString("res_arg");
                            // The server's res_arg text is shown as is, whether or not the code
                            // means success.
                            Toast.makeText(getActivity(), res_arg, Toast.LENGTH_SHORT).show();
                            // "0000" is the success code used by both requests. This branch takes
                            // no further action.
                            if(res_code.equals("0000")){
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingDialog.dismissDialog();
                        }
                    }

                    // Transport failures only close the dialog; the user gets no message, and the
                    // fields keep their values so save can be tapped again.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Fetches the stored profile with operation code "Publics_loaninfo", sending only the user id.
     * A loading dialog stays up until a reply or a failure dismisses it.
     */
    private void getData() {
        // Runs from onCreateView, so the dialog appears as the form opens and hides the empty
        // fields until the load finishes.
        LoadingDialog.showDialog(getActivity());
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_loaninfo");
            field.put("uid", SPUtils.getUserId(getActivity()));
            json.put("head", head);
            json.put("field", field);
            StringEntity stringEntity = new StringEntity(
                    json.toString(), "UTF-8");
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                "https://www.loanservice.example/service.php", params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        // responseInfo.result is turned into a string and parsed as one JSON
                        // object with a "head" object; a missing head or missing head key throws a
                        // JSONException into the catch.
                        String s = responseInfo.result.toString();
                        LoadingDialog.dismissDialog();
                        try {
                            JSONObject object = new JSONObject(s);
                            JSONObject head = object.getJSONObject("head");
                            String res_code = head.getString("res_code");
                            String res_msg = head.getString("res_msg");
                            String res_arg = head.getString("res_arg");
                            // Only a "0000" reply reads "body". For any other code the fields stay
                            // null and the TextViews keep their layout defaults.
                            if(res_code.equals("0000")){
                                JSONObject body = object.getJSONObject("body");
                                // getString throws when a key is missing. The fields read before
                                // it keep their new values while none of the TextViews is updated,
                                // because the setText calls come after all five reads. For
                                // example, if "mxchec" is absent, xycard and mxfc are updated but
                                // nothing on screen changes.
                                xycard = body.getString("xycard");
                                mxfc = body.getString("mxfc");
                                mxchec = body.getString("mxchec");
                                successdaikuan = body.getString("successdaikuan");
                                xinyong = body.getString("xinyong");
                                // The TextViews are set only after all five values have been read,
                                // so the screen shows either the complete loaded set or nothing
                                // new.
                                xinyongka.setText(xycard);
                                fangchan.setText(mxfc);
                                chechan.setText(mxchec);
                                cgdaikuan.setText(successdaikuan);
                                xinyongqingkuang.setText(xinyong);
                            }

                        } catch (JSONException e) {
                            // A parse error leaves the form as it was; the dialog was already
                            // dismissed above, so this second call only repeats it.
                            e.printStackTrace();
                            LoadingDialog.dismissDialog();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure the dialog is closed and the form stays empty, so a
                        // later save posts only the fields the user picked.
                        LoadingDialog.dismissDialog();
                    }
                });
    }
}
