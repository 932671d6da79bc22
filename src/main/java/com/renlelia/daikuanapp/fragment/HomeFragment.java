/*
 * Builds the home screen: a looping banner pager with dot labels, a grid of recommended shop
 * items, one promo image and a paged list of articles, each filled from its own asynchronous POST
 * to the same service endpoint. Every request sends a JSON body of the form
 * {"head":{"code":...},"field":{...}}. A reply whose head.res_code is "0000" carries a JSON array
 * in "body", which fastjson parses into beans stored in fields that the inner adapters read
 * directly. Pull-down resets the article page and reloads; pull-up requests the next page and
 * appends it. Most taps first check the login and member flags from SPUtils.
 */
package com.renlelia.daikuanapp.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlelia.daikuanapp.Bean.BannerData;
import com.renlelia.daikuanapp.Bean.TuijianBean;
import com.renlelia.daikuanapp.Context;
import com.renlelia.daikuanapp.MainActivity;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.activity.Daikuan;
import com.renlelia.daikuanapp.activity.EDuCeping;
import com.renlelia.daikuanapp.activity.HuiyuanTishi;
import com.renlelia.daikuanapp.activity.JishuXiangqing;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.ShopDetail;
import com.renlelia.daikuanapp.activity.WebActivity;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.MyGridView;
import com.renlelia.daikuanapp.utils.MyListView;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four entry views registered in init; onCreateView must run
 * init before any request so the callbacks find their views bound.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RadioGroup radioGroup;
    private ViewPager home_viewPager;
    private ImageView home_phone;
    private ImageView home_jishuImg;
    private LinearLayout woyaojiekuan;
    private LinearLayout pingceedu;
    private MyGridView home_tuijian;
    private PullToRefreshScrollView home_list;
    private MyListView shouye_listview;
    private LinearLayout go_tongdao;
    /**
     * Banner ImageViews rebuilt by MyViewPagerAdapter.inits; its size is the real page count
     * behind the pager's virtual count, and setLabel and getCurrentViewPagerPosition both depend
     * on it.
     */
    private ArrayList<ImageView> mViews = new ArrayList<>();
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Replaced wholesale by each successful banner response and handed to the pager adapter.
     */
    private ArrayList<BannerData> mPaths = new ArrayList<>();
    private ShopAdapter shopAdapter;
    /**
     * Recommended items read by ShopAdapter; cleared at the start of getTuijian and replaced on
     * success.
     */
    private ArrayList<TuijianBean> tjData = new ArrayList<>();
    /**
     * Promo image entries; only the first one is ever displayed.
     */
    private ArrayList<BannerData> js = new ArrayList<>();
    private DisplayImageOptions options;//图片显示配置
    private ListAdapter listAdapter;
    private int mScreenHeight;
    private int mScreenWidth;
    private int mCanScrollHeight;
    private int mCanScrollWidth;
    /**
     * Accumulates article pages across pull-ups; only pull-down clears it, so ListAdapter always
     * shows every page loaded so far.
     */
    private ArrayList<TuijianBean> news = new ArrayList<>();
    private Boolean isRefreshing = false;
    private Boolean isPullDown = true;
    /**
     * One-based page index sent as a string; pull-up increments it, a failed request steps it
     * back, and pull-down resets it to 1.
     */
    private int number = 1;
    /**
     * Page size sent with every article request.
     */
    private String offset = "10";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager attaches the returned view itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);
        // Must come before the requests, because their callbacks write into the views bound here.
        init();
        // Builds the shared options that the banner, promo and shop image loads all pass to
        // ImageLoader.
        initImageLoader();
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Screen size in pixels from the deprecated Display getters; mScreenWidth later sizes the
        // shop thumbnails.
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
        // The four requests run concurrently and may finish in any order; each callback touches
        // only its own views and fields.
        getBanner();
        getTuijian();
        getJishuImg();
        getNews();
        // BOTH enables pull-down (reload) and pull-up (next page) on the scroll view.
        home_list.setMode(PullToRefreshBase.Mode.BOTH);
        home_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying first empties the list at once while the new first page
                // is in flight; number goes back to 1 so getNews asks for page 1.
                news.clear();
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                number = 1;
                getNews();
                // Recommendations and the promo image reload too, but the banner is not fetched
                // again.
                getTuijian();
                getJishuImg();
                // Hides the refresh indicator after a fixed two-second delay, whether or not the
                // requests have answered.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Asks for the next page and appends it; for example, after page 1 returns 10
                // items, number becomes 2 and the next 10 make 20 rows.
                number += 1;
                getNews();
                new FinishRefresh().execute();
            }
        });
        // Keeps the nested list and grid from taking focus away from the enclosing pull-to-refresh
        // scroll view.
        shouye_listview.setFocusable(false);
        home_tuijian.setFocusable(false);
        return view;
    }

    /*
    * 获取技术贴
    * */
    private void getNews() {
        // The Content-Type header tells the server the body is UTF-8 JSON.
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        final JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_jsarticle");
            json.put("head", head);
            json.put("field", field);
            // The field object was already put into json, but org.json holds it by reference, so
            // these later entries still appear in json.toString(); page 2 is sent as "2".
            field.put("page", number+"");
            field.put("offset", offset);
            // If building the entity throws, the generic catch only logs it and the request is
            // still sent, without a body.
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://service.example/service.php", params,
            new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // The response text is parsed as JSON; a missing head key or field throws
                    // JSONException, which the catch logs, leaving the list unchanged.
                    String s = responseInfo.result.toString();
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject key = object.getJSONObject("head");
                        String res_code = key.getString("res_code");
                        // res_msg and res_arg are read but only res_code decides success here.
                        String res_msg = key.getString("res_msg");
                        String res_arg = key.getString("res_arg");
                        if (res_code.equals("0000")) {
                            String body = object.getString("body");
                            // New rows are appended to news; a fresh ListAdapter is set each time,
                            // but because it reads the shared list it shows every accumulated
                            // page.
                            ArrayList<TuijianBean> data = (ArrayList<TuijianBean>) JSON.parseArray(body, TuijianBean.class);
                            news.addAll(data);
                            listAdapter = new ListAdapter();
                            shouye_listview.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Steps the page back so the next pull-up requests the same page again; page 1
                    // is never decremented below 1.
                    if (number > 1) number--;
                }
            });
    }

    /*
    * 获取技术贴图片
    * */
    private void getJishuImg() {
        // The list is cleared now and replaced entirely when a successful response arrives.
        js.clear();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        final JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_ads");
            json.put("head", head);
            json.put("field", field);
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://service.example/service.php", params,
            new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    String s = responseInfo.result.toString();
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONObject key = object.getJSONObject("head");
                        String res_code = key.getString("res_code");
                        String res_msg = key.getString("res_msg");
                        String res_arg = key.getString("res_arg");
                        if (res_code.equals("0000")) {
                            String body = object.getString("body");
                            js = (ArrayList<BannerData>) JSON.parseArray(body, BannerData.class);
                            // An empty array leaves the current image and click handler in place.
                            if (js.isEmpty()) return;
                            // Only the first entry is used; its link is captured in a final local
                            // so the listener keeps the value from this response.
                            final String link = js.get(0).getLink();
                            ImageLoader.getInstance().displayImage(js.get(0).getImgurl(), home_jishuImg, options);
                            home_jishuImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same gate as the article rows: not logged in opens Login, a
                                    // member flag of "0" opens HuiyuanTishi, otherwise WebActivity
                                    // receives the link under the "url" extra.
                                    if (SPUtils.getLogin(getActivity())) {
                                        if (SPUtils.getMember(getActivity()).equals("0")) {
                                            startActivity(new Intent(getActivity(), HuiyuanTishi.class));
                                        } else {
                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("url", link);
                                            startActivity(intent);
                                        }
                                    } else {
                                        startActivity(new Intent(getActivity(), Login.class));
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored, so whatever image was shown before stays.
                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
    }

    /*
    * 获取推荐商品
    * */
    private void getTuijian() {
        // The grid is emptied immediately when an adapter already exists; on the first call
        // shopAdapter is still null, so there is nothing to notify.
        tjData.clear();
        if (shopAdapter != null) shopAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        final JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_shoptj");
            json.put("head", head);
            json.put("field", field);
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://service.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String s = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject key = object.getJSONObject("head");
                    String res_code = key.getString("res_code");
                    String res_msg = key.getString("res_msg");
                    String res_arg = key.getString("res_arg");
                    if (res_code.equals("0000")) {
                        String body = object.getString("body");
                        // tjData is replaced by the parsed list, and the new ShopAdapter reads
                        // that field, so it shows these items; if the request fails, the grid
                        // stays empty after the earlier clear.
                        tjData = (ArrayList<TuijianBean>) JSON.parseArray(body, TuijianBean.class);
                        shopAdapter = new ShopAdapter();
                        home_tuijian.setAdapter(shopAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /*
    * 判断是否可以贷款
    * */
    private void getIsCanDaikuan() {
        // Both callbacks dismiss this dialog unless the fragment is detached by then.
        LoadingDialog.showDialog(getActivity());
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        final JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_edtest");
            json.put("head", head);
            json.put("field", field);
            // The stored user id is sent so the server can judge this user.
            field.put("uid", SPUtils.getUserId(getActivity()));
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://service.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // A detached fragment has no activity, so the callback stops before the dialog and
                // startActivity calls that need one.
                if (getActivity() == null) return;
                LoadingDialog.dismissDialog();
                String s = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject key = object.getJSONObject("head");
                    String res_code = key.getString("res_code");
                    String res_msg = key.getString("res_msg");
                    String res_arg = key.getString("res_arg");
                    // The decision rests on the exact text of res_arg, not on res_code: only that
                    // literal opens Daikuan, and any other message is shown to the user as a
                    // toast.
                    if (res_arg.equals("可以提交")) {
                        startActivity(new Intent(getActivity(), Daikuan.class));
                    } else {
                        Toast.makeText(getActivity(), res_arg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() == null) return;
                LoadingDialog.dismissDialog();
                // Network failures show the generic inter_error string.
                Toast.makeText(getActivity(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /*
    * 获取Banner图
    * */
    private void getBanner() {
        // Both banner lists are emptied before the request; this method runs only from
        // onCreateView.
        mViews.clear();
        mPaths.clear();
        LoadingDialog.showDialog(getActivity());
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        final JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_ad");
            json.put("head", head);
            json.put("field", field);
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://service.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (getActivity() == null) return;
                LoadingDialog.dismissDialog();
                String s = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject key = object.getJSONObject("head");
                    String res_code = key.getString("res_code");
                    String res_msg = key.getString("res_msg");
                    String res_arg = key.getString("res_arg");
                    if (res_code.equals("0000")) {
                        String body = object.getString("body");
                        // Order matters here: the adapter constructor rebuilds mViews from mPaths,
                        // setLabel then adds one radio button per mViews entry with ids 0 to n-1,
                        // and check(0) marks the first. When res_code is not "0000", the pager is
                        // left without an adapter.
                        mPaths = (ArrayList<BannerData>) JSON.parseArray(body, BannerData.class);
                        myViewPagerAdapter = new MyViewPagerAdapter(mPaths);
                        home_viewPager.setAdapter(myViewPagerAdapter);
                        setLabel();
                        radioGroup.check(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() == null) return;
                LoadingDialog.dismissDialog();
                Toast.makeText(getActivity(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void init() {
        radioGroup = (RadioGroup) view.findViewById(R.id.detail_radioGroup);
        home_phone = (ImageView) view.findViewById(R.id.home_phone);
        home_jishuImg = (ImageView) view.findViewById(R.id.home_jishuImg);
        go_tongdao = (LinearLayout) view.findViewById(R.id.go_tongdao);
        pingceedu = (LinearLayout) view.findViewById(R.id.pingceedu);
        woyaojiekuan = (LinearLayout) view.findViewById(R.id.woyaojiekuan);
        home_viewPager = (ViewPager) view.findViewById(R.id.home_viewPager);
        shouye_listview = (MyListView) view.findViewById(R.id.shouye_listview);
        home_tuijian = (MyGridView) view.findViewById(R.id.home_tuijian);
        home_list = (PullToRefreshScrollView) view.findViewById(R.id.home_list);
        // Maps the virtual page to its real index and checks the radio button with that id; this
        // works only because setLabel assigned ids equal to banner indexes.
        home_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                radioGroup.check(getCurrentViewPagerPosition());
            }
        });
        woyaojiekuan.setOnClickListener(this);
        pingceedu.setOnClickListener(this);
        go_tongdao.setOnClickListener(this);
        home_phone.setOnClickListener(this);
    }

    //获取当前ViewPager的索引
    private int getCurrentViewPagerPosition() {
        // Folds the virtual pager position back to a banner index; for example, with 3 banners,
        // item 7 gives index 1.
        return home_viewPager.getCurrentItem() % mViews.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_phone:
                // Placing a call needs the runtime CALL_PHONE permission; without it, the
                // permission is requested with REQUEST_CALL_PHONE, the code
                // onRequestPermissionsResult checks.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CALL_PHONE)) {
                        // The explanatory toast appears only when the system reports the user
                        // refused before, and the request is made anyway.
                        Toast.makeText(getActivity(), "请授权！", Toast.LENGTH_LONG).show();
                    }
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CALL_PHONE);
                } else {
                    // When Context.PHONE equals the literal compared here, a busy toast is shown
                    // instead; otherwise ACTION_CALL dials the number directly, which is allowed
                    // because this branch holds the permission.
                    if (Context.PHONE.equals("00000000000")){
                        Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Context.PHONE));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.woyaojiekuan:
                // Loan entry: not logged in opens Login, a member flag of "0" opens HuiyuanTishi,
                // and members go through the server eligibility check in getIsCanDaikuan.
                if (SPUtils.getLogin(getActivity())) {
                    if (SPUtils.getMember(getActivity()).equals("0")) {
                        startActivity(new Intent(getActivity(), HuiyuanTishi.class));
                    } else {
                        getIsCanDaikuan();
                    }
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.pingceedu:
                // The estimate screen needs only a login, not membership.
                if (SPUtils.getLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), EDuCeping.class));
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
                break;
            case R.id.go_tongdao:
                // Starts MainActivity with a "TAG" extra of "2".
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("TAG", "2");
                startActivity(intent);
                break;
        }
    }

    /**
     * Request code that ties the permission request in onClick to the branch below.
     */
    private static final int REQUEST_CALL_PHONE = 1;
    private static String[] PERMISSIONS_CALL_PHONE = {
        Manifest.permission.CALL_PHONE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PHONE:
                // An empty grantResults array, which is delivered when the request is cancelled,
                // is treated as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Context.PHONE.equals("00000000000")){
                        Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Context.PHONE));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), "授权失败！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Labels are only appended, never removed, so each call adds another button per banner; the
     * whole inflated label is added to the group, and its inner RadioButton gets the banner index
     * as its id.
     */
    private void setLabel() {
//        显示标签
        for (int i = 0; i < mViews.size(); i++) {
            View label = LayoutInflater.from(getActivity()).inflate(R.layout.main_radiobutton, null);
            RadioButton radioButton = (RadioButton) label.findViewById(R.id.radiobutton);
            radioButton.setId(i);
            radioGroup.addView(label);
        }
    }

    /**
     * Holder for article rows in ListAdapter; ShopAdapter declares its own ViewHolder that shadows
     * this one.
     */
    class ViewHolder {
        TextView news_title;
        TextView news_times;
    }

    /**
     * Endless banner pager: it reports a huge virtual count and maps each virtual position onto
     * the few real views in mViews by modulo.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Local fallback image, used only when the adapter is given a null list.
         */
        int[] imgs = {R.mipmap.ceshibanner};
        private ArrayList<BannerData> path = new ArrayList<>();

        private MyViewPagerAdapter(ArrayList<BannerData> paths) {
            this.path = paths;
            inits();
        }

        /**
         * Rebuilds the shared mViews. Each banner inflates a layout but keeps only the inner
         * ImageView, which therefore still has that layout as its parent; instantiateItem detaches
         * it before adding it to the pager.
         */
        private void inits() {
            mViews.clear();
            if (path != null) {
                for (int i = 0; i < path.size(); i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_main_viewpager, null);
                    ImageView img = (ImageView) view.findViewById(R.id.adapter_main_viewPagerImg);
                    ImageLoader.getInstance().displayImage(path.get(i).getImgurl(), img, options);
                    // finalI fixes the index for the listener, so each banner opens WebActivity
                    // with its own link.
                    final int finalI = i;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("url", path.get(finalI).getLink());
                            startActivity(intent);
                        }
                    });
                    mViews.add(img);
                }
            } else {
                for (int i = 0; i < imgs.length; i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_main_viewpager, null);
                    ImageView img_loader = (ImageView) view.findViewById(R.id.adapter_main_viewPagerImg);
                    img_loader.setImageResource(imgs[i]);
                    mViews.add(img_loader);
                }
            }
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets swiping wrap around without an end; returning 0 for no
            // banners means the pager never asks for an item, so the modulo below never runs with
            // size 0.
            return mViews.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the real view behind the virtual position, using the same modulo mapping as
            // instantiateItem.
            container.removeView(mViews.get(position % mViews.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position to a real index, for example 5 with 3 banners gives 2; the
            // negative branch keeps a negative remainder in range.
            position %= mViews.size();
            if (position < 0) {
                position = mViews.size() + position;
            }
            ImageView view = mViews.get(position);
            // The same ImageView serves many virtual positions, and ViewGroup.addView throws if a
            // child already has a parent, so it is detached first.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * Shared display options: images are cached in memory and on disk, decoded as RGB_565 (2 bytes
     * per pixel instead of 4), downsampled by an integer factor, and drawn with a corner radius of
     * 0, so corners stay square.
     */
    public void initImageLoader() {
        options = new DisplayImageOptions.Builder()
            // 设置下载的图片是否缓存在内存中
            .cacheInMemory(true)
            // 设置下载的图片是否缓存在SD卡中
            .cacheOnDisk(true)
            // 设置下载的图片是否缓存在SD卡中
            .cacheOnDisc(true)
            // 设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.RGB_565)
            // 设置图片的解码类型,NONE不进行任何压缩 ,IN_SAMPLE_EXACTLY精确采样，
            // IN_SAMPLE_INT采样，EXACTLY精确，EXACTLY_STRETCHED精确延伸，NONE不压缩
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            // 设置显示图片前重置imageview
            .resetViewBeforeLoading(false)
            // 在下载同时设置显示的延迟时间
            .delayBeforeLoading(0)
            // 设置显示圆角图片
            .displayer(new RoundedBitmapDisplayer(0))
            .build();
    }

    /*
    * 商品推荐
    * */
    private class ShopAdapter extends BaseAdapter {
        private int width;

        @Override
        public int getCount() {
            return tjData.size();
        }

        @Override
        public Object getItem(int position) {
            return tjData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the tag holder. Fields are injected by ViewUtils and then also
         * bound explicitly with findViewById.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tuijian_item, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                holder.tuijian_img = (ImageView) convertView.findViewById(R.id.tuijian_img);
                holder.shouye_title = (TextView) convertView.findViewById(R.id.shouye_title);
                holder.shouye_prce = (TextView) convertView.findViewById(R.id.shouye_prce);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The thumbnail is a square a third of the screen width minus 50 px; on a 1080 px wide
            // screen that is 310 px.
            ViewGroup.LayoutParams params = holder.tuijian_img.getLayoutParams();
            params.width = mScreenWidth / 3 - 50;
            params.height = mScreenWidth / 3 - 50;
            holder.tuijian_img.setLayoutParams(params);
            holder.shouye_title.setText(tjData.get(position).getTitle());
            holder.shouye_prce.setText("¥" + tjData.get(position).getPrice());
            ImageLoader.getInstance().displayImage(tjData.get(position).getThumb(), holder.tuijian_img, options);
            // The listener is set again on every bind so a recycled row opens ShopDetail with the
            // id at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShopDetail.class);
                    intent.putExtra("id", tjData.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView tuijian_img;
            TextView shouye_title;
            TextView shouye_prce;
        }
    }

    /*
    * 技术帖的Adapter
    * */
    private class ListAdapter extends BaseAdapter {
        /**
         * Reads the shared news list directly, so appending to it and notifying updates the rows.
         */
        @Override
        public int getCount() {
            return news.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the root's layout parameters from XML are not
                // applied.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_item, null);
                holder = new ViewHolder();
                holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
                holder.news_times = (TextView) convertView.findViewById(R.id.news_times);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.news_title.setText(news.get(position).getTitle());
            holder.news_times.setText(news.get(position).getPublished());
            // Article taps use the login and member gate; members open JishuXiangqing with the
            // article id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SPUtils.getLogin(getActivity())) {
                        if (SPUtils.getMember(getActivity()).equals("0")) {
                            startActivity(new Intent(getActivity(), HuiyuanTishi.class));
                        } else {
                            Intent intent = new Intent(getActivity(), JishuXiangqing.class);
                            intent.putExtra("id", news.get(position).getId());
                            startActivity(intent);
                        }
                    } else {
                        startActivity(new Intent(getActivity(), Login.class));
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Waits two seconds on a background thread, then ends the pull-to-refresh animation on the
     * main thread; it does not know whether any request has finished.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            home_list.onRefreshComplete();
        }
    }
}
