/*
 * Drives the "mine" profile screen. Each tap routes through one onClick switch to a target
 * activity, and most targets first require SPUtils.getLogin, sending the user to Login otherwise.
 * onResume switches the header between a login/register prompt and profile data on every visit.
 * When logged in, it calls getData, which posts a user-info request and fills in the nickname,
 * avatar, signature and a figure derived from vipmember. The nickname and avatar kept from that
 * reply are passed on when the loan-source entry is opened.
 */
package com.renlelia.daikuanapp.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.activity.AboutUs;
import com.renlelia.daikuanapp.activity.AlreadyHuiyuan;
import com.renlelia.daikuanapp.activity.DaikuanLaiyuan;
import com.renlelia.daikuanapp.activity.HuiyuanTishi;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.MyAddress;
import com.renlelia.daikuanapp.activity.MyInformation;
import com.renlelia.daikuanapp.activity.MyOrder;
import com.renlelia.daikuanapp.activity.Safe;
import com.renlelia.daikuanapp.activity.Tuijian;
import com.renlelia.daikuanapp.activity.Zhuce;
import com.renlelia.daikuanapp.utils.CircleImageView;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {


    private View view;
    private LinearLayout go_huiyuan;
    private LinearLayout go_aboutus;
    private ImageView bianji_img;
    private TextView mine_edu;
    private LinearLayout go_fenxiang;
    private TextView mine_gexing;
    private LinearLayout go_safe;
    private TextView realname;
    private LinearLayout dengluzhuce_layout;
    private TextView go_denglu;
    private TextView go_zhuce;
    private LinearLayout go_address;
    private LinearLayout go_ziliao;
    private LinearLayout go_myorder;
    private LinearLayout go_laiyuan;
    /**
     * name and img stay null until getData succeeds at least once; go_laiyuan passes them on
     * either way.
     */
    private String name;
    private String img;
    private CircleImageView headicon;
    private String friendnum;
    private DisplayImageOptions options;
    private String vipmember;
    /**
     * Holds vipmember multiplied by 500; it is only formatted for display and never read again.
     */
    private double num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, container, false);
        // Options must exist before onResume's getData reaches displayImage. onCreateView always
        // runs before onResume, so building them here is enough.
        initImageLoader();
        init();
        return view;
    }

    /**
     * Looks up every view once and routes all their taps to this fragment's single onClick.
     */
    private void init() {
        go_huiyuan = (LinearLayout) view.findViewById(R.id.go_huiyuan);
        go_aboutus = (LinearLayout) view.findViewById(R.id.go_aboutus);
        bianji_img = (ImageView) view.findViewById(R.id.bianji_img);
        mine_edu = (TextView) view.findViewById(R.id.mine_edu);
        go_fenxiang = (LinearLayout) view.findViewById(R.id.go_fenxiang);
        mine_gexing = (TextView) view.findViewById(R.id.mine_gexing);
        go_safe = (LinearLayout) view.findViewById(R.id.go_safe);
        realname = (TextView) view.findViewById(R.id.realname);
        dengluzhuce_layout = (LinearLayout) view.findViewById(R.id.dengluzhuce_layout);
        go_denglu = (TextView) view.findViewById(R.id.go_denglu);
        go_zhuce = (TextView) view.findViewById(R.id.go_zhuce);
        go_address = (LinearLayout) view.findViewById(R.id.go_address);
        go_ziliao = (LinearLayout) view.findViewById(R.id.go_ziliao);
        go_myorder = (LinearLayout) view.findViewById(R.id.go_myorder);
        go_laiyuan = (LinearLayout) view.findViewById(R.id.go_laiyuan);
        headicon = (CircleImageView) view.findViewById(R.id.headicon);
        go_laiyuan.setOnClickListener(this);
        go_myorder.setOnClickListener(this);
        go_ziliao.setOnClickListener(this);
        go_address.setOnClickListener(this);
        go_zhuce.setOnClickListener(this);
        go_denglu.setOnClickListener(this);
        go_safe.setOnClickListener(this);
        go_fenxiang.setOnClickListener(this);
        bianji_img.setOnClickListener(this);
        go_aboutus.setOnClickListener(this);
        go_huiyuan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bianji_img:
                if (SPUtils.getLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyInformation.class));
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_denglu:
                startActivity(new Intent(getActivity(), Login.class));
                break;
            case R.id.go_zhuce:
                startActivity(new Intent(getActivity(), Zhuce.class));
                break;
            case R.id.go_laiyuan:
                if (SPUtils.getLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), DaikuanLaiyuan.class);
                    // If the user opens this before getData has returned, both extras are null.
                    intent.putExtra("name", name);
                    intent.putExtra("img", img);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_huiyuan:
                if (SPUtils.getLogin(getActivity())) {

                    // A stored member value of "0" shows HuiyuanTishi; any other value shows
                    // AlreadyHuiyuan.
                    if (SPUtils.getMember(getActivity()).equals("0")) {
                        startActivity(new Intent(getActivity(), HuiyuanTishi.class));
                    } else {
                        startActivity(new Intent(getActivity(), AlreadyHuiyuan.class));
                    }

                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_myorder:
                if (SPUtils.getLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyOrder.class));
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_address:
                if (SPUtils.getLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), MyAddress.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_ziliao:
                if (SPUtils.getLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyInformation.class));
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_safe:
                if (SPUtils.getLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), Safe.class));
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_aboutus:
                startActivity(new Intent(getActivity(), AboutUs.class));
                break;
            case R.id.go_fenxiang:
                if (SPUtils.getLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), Tuijian.class));
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (SPUtils.getLogin(getActivity())) {
            dengluzhuce_layout.setVisibility(View.GONE);
            realname.setVisibility(View.VISIBLE);
            getData();
        } else {
            dengluzhuce_layout.setVisibility(View.VISIBLE);
            realname.setVisibility(View.GONE);
            // Clears whatever a previous logged-in session displayed: empty signature, "0.00"
            // figure and the launcher icon as avatar.
            mine_gexing.setText("");
            mine_edu.setText("0.00");
            headicon.setImageResource(R.mipmap.ic_launcher);
        }
    }


    /**
     * Posts {"head":{"code":"User_hqxx"},"field":{"uid":...}} and, on code "0000", fills the
     * profile views from the "body" object.
     */
    private void getData() {
        // Each path that finishes the request (success, JSON error, network failure) dismisses
        // this dialog.
        LoadingDialog.showDialog(getActivity());
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "User_hqxx");
            field.put("uid", SPUtils.getUserId(getActivity()));
            json.put("head", head);
            json.put("field", field);


            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.service-host.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // Dismissed before parsing, so a malformed reply cannot leave the dialog showing.
                LoadingDialog.dismissDialog();
                String s = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject key = object.getJSONObject("head");
                    String res_code = key.getString("res_code");
                    String res_msg = key.getString("res_msg");
                    String res_arg = key.getString("res_arg");
                    // Other codes leave the views as they were and give the user no message.
                    if (res_code.equals("0000")) {
                        JSONObject body = object.getJSONObject("body");
                        realname.setText(body.getString("nickname"));
                        name = body.getString("nickname");
                        img = body.getString("avatar");
                        friendnum = body.getString("friendnum");
                        vipmember = body.getString("vipmember");
                        // vipmember is a numeric string scaled by 500, e.g. "1" gives 500.0 and
                        // "0.5" gives 250.0.
                        num = Float.parseFloat(vipmember) * 500;
                        // The "0.00" pattern always shows two decimals, so 500.0 displays as
                        // "500.00" and 0 as "0.00".
                        DecimalFormat myformat=new DecimalFormat("0.00");
                        String str=myformat.format(num);
                        mine_edu.setText(str);
                        ImageLoader.getInstance().displayImage(body.getString("avatar"), headicon, options);
                        mine_gexing.setText(body.getString("signature"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This second dismiss also runs on the success path after the earlier one, so
                    // the dialog is dismissed twice in that case.
                    LoadingDialog.dismissDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LoadingDialog.dismissDialog();
            }
        });
    }


    /**
     * Same settings as the grid screen's options except the corner radius, which is 20 pixels here
     * and used for the header avatar.
     */
    public void initImageLoader() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }
}
