/*
 * Product detail page for the "id" passed in the intent extras. onCreate binds the views, builds
 * the image display options and installs an empty image pager. It then POSTs a JSON request whose
 * head.code is "Publics_shopshow" and whose field carries the id. When head.res_code is "0000",
 * the response fills the pager with image URLs, sets the title, parameters and price, and loads
 * content_zh HTML into the WebView. The same success path wires two tabs that switch the WebView
 * between content_zh and canshu, and a buy button that opens Order_queren when logged in and Login
 * otherwise. The activity and its adapter share mViews.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.ObservableScrollView;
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

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetail extends AppCompatActivity {
    private FrameLayout titleBar;
    private Button shopdetail_buy;
    /**
     * Read from the "id" extra. It stays null when the intent carries no extras.
     */
    private String id;
    private ImageView shopdetail_back;
    private ViewPager shopdetail_viewPager;
    private TextView shopdetail_title;
    private TextView shopdetail_detail;
    private TextView shopdetail_price;
    private TextView shopdetail_web1;
    private TextView shopdetail_web2;
    private View shopdetail_view1;
    private View shopdetail_view2;
    private WebView shopdetail_webview;
    /**
     * content_zh and canshu hold the HTML for the two tabs. Both are set only by a successful
     * response.
     */
    private String content_zh;
    private String canshu;
    private TextView shop_tit;
    private ObservableScrollView obsrocll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        // The order matters. options must exist before any adapter passes it to ImageLoader, and
        // init() must bind the views before the callbacks in getData touch them.
        initImageLoader();
        init();
        getData();

        // mPaths is still the empty list here, not null, so inits creates zero pages. The pager
        // stays blank until the response installs a new adapter; the imgs fallback is used only
        // when null is passed.
        mPagerAdapter = new MyViewPagerAdapter(mPaths);
        shopdetail_viewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();

        obsrocll.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The threshold is 50 px. Scrolling to y = 51 gives a theme_blue bar with white
                // title text, and scrolling back to y ≤ 50 restores a transparent bar with black
                // text. Alpha is set to 1 only in the first branch.
                if (y > 50)
                {
                    titleBar.setAlpha(1);
                    titleBar.setBackgroundColor(getResources().getColor(R.color.theme_blue));
                    shop_tit.setTextColor(getResources().getColor(R.color.white));
                } else {
                    titleBar.setBackgroundResource(R.color.touming);
                    shop_tit.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
    }

    private void getData() {
        // Every callback path dismisses the dialog: success, JSON error and network failure.
        LoadingDialog.showDialog(this);
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();


        try {
            head.put("code", "Publics_shopshow");
            json.put("head", head);
            json.put("field", field);
            // field is filled after it was attached to json. json holds a reference to the same
            // object, so json.toString() on the next line still includes the id.
            field.put("id", id);

            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                "https://shop.example/service.php", params, new RequestCallBack<Object>() {

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LoadingDialog.dismissDialog();
                        String s = responseInfo.result.toString();
                        try {
                            JSONObject object = new JSONObject(s);
                            JSONObject key = object.getJSONObject("head");
                            String res_code = key.getString("res_code");
                            // The values of res_msg and res_arg are discarded, but getString
                            // throws when a key is missing, so such a response ends in the catch
                            // block with the error toast.
                            key.getString("res_msg");
                            key.getString("res_arg");

                            // Any res_code other than "0000" leaves the page unchanged, with the
                            // dialog closed and no message shown.
                            if (res_code.equals("0000")) {
                                final JSONObject body = object.getJSONObject("body");
                                JSONArray imgs = body.getJSONArray("imgs");

                                mPaths = new ArrayList<>();

                                for (int i = 0; i < imgs.length(); i++) {
                                    // Each imgs entry is cast directly, so the response must list
                                    // image URLs as JSON strings.
                                    mPaths.add((String) imgs.get(i));
                                }

                                // A new adapter rebuilds mViews from the URLs. For example, three
                                // URLs give three pages, each loaded by ImageLoader.
                                mPagerAdapter = new MyViewPagerAdapter(mPaths);
                                shopdetail_viewPager.setAdapter(mPagerAdapter);
                                mPagerAdapter.notifyDataSetChanged();

                                shopdetail_title.setText(body.getString("title"));
                                shopdetail_detail.setText(body.getString("canshu"));
                                shopdetail_price.setText(body.getString("price_rmb"));
                                content_zh = body.getString("content_zh");
                                canshu = body.getString("canshu");

                                // The first tab's HTML is shown by default, with about:blank as
                                // the base URL.
                                shopdetail_webview.loadDataWithBaseURL(
                                        "about:blank", content_zh, "text/html", "utf-8", null);

                                // These listeners are attached only after a successful response,
                                // so the tabs and the buy button do nothing before the data
                                // arrives.
                                shopdetail_web1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The selected tab gets theme_blue text and a theme_blue
                                        // indicator view. The other tab gets black text and a
                                        // fengexian indicator.
                                        shopdetail_web1.setTextColor(getResources().getColor(R.color.theme_blue));
                                        shopdetail_web2.setTextColor(getResources().getColor(R.color.black));
                                        shopdetail_view1.setBackgroundResource(R.color.theme_blue);
                                        shopdetail_view2.setBackgroundResource(R.color.fengexian);

                                        shopdetail_webview.loadDataWithBaseURL("about:blank", content_zh, "text/html", "utf-8", null);
                                    }
                                });
                                shopdetail_web2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shopdetail_web1.setTextColor(getResources().getColor(R.color.black));
                                        shopdetail_web2.setTextColor(getResources().getColor(R.color.theme_blue));
                                        shopdetail_view1.setBackgroundResource(R.color.fengexian);
                                        shopdetail_view2.setBackgroundResource(R.color.theme_blue);

                                        shopdetail_webview.loadDataWithBaseURL("about:blank", canshu, "text/html", "utf-8", null);
                                    }
                                });
                                shopdetail_buy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Login state is read at click time. A user who logs in on
                                        // Login and comes back can buy without the page reloading.
                                        boolean login_status = SPUtils.getLogin(getApplicationContext());
                                        if (login_status) {
                                            Intent intent = new Intent(getApplicationContext(), Order_queren.class);
                                            intent.putExtra("id", id);
                                            try {
                                                intent.putExtra("price", body.getString("price_rmb"));
                                                intent.putExtra("title", body.getString("title"));
                                                // The first image serves as the order thumbnail. It
                                                // is null when the response listed no images.
                                                intent.putExtra("img", mPaths.isEmpty() ? null : mPaths.get(0));
                                                intent.putExtra("canshu", body.getString("canshu"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            startActivity(intent);
                                        } else {
                                            startActivity(new Intent(getApplicationContext(), Login.class));
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            LoadingDialog.dismissDialog();
                            e.printStackTrace();
                            Toast.makeText(ShopDetail.this, getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * options is built in initImageLoader and is null before that call.
     */
    private DisplayImageOptions options;
    private void init() {
        shop_tit = (TextView)findViewById(R.id.shop_tit);
        // The title bar is the FrameLayout with id ll; the scroll listener recolours it.
        titleBar = (FrameLayout)findViewById(R.id.ll);
        obsrocll = (ObservableScrollView)findViewById(R.id.obsrocll);

        shopdetail_buy = (Button) findViewById(R.id.shopdetail_buy);
        shopdetail_viewPager = (ViewPager) findViewById(R.id.shopdetail_viewPager);
        shopdetail_back = (ImageView) findViewById(R.id.shopdetail_back);//返回
        shopdetail_title = (TextView) findViewById(R.id.shopdetail_title);
        shopdetail_detail = (TextView) findViewById(R.id.shopdetail_detail);
        shopdetail_price = (TextView) findViewById(R.id.shopdetail_price);
        shopdetail_web1 = (TextView) findViewById(R.id.shopdetail_web1);
        shopdetail_web2 = (TextView) findViewById(R.id.shopdetail_web2);
        shopdetail_view1 = findViewById(R.id.shopdetail_view1);
        shopdetail_view2 = findViewById(R.id.shopdetail_view2);
        shopdetail_webview = (WebView) findViewById(R.id.shopdetail_webview);

        shopdetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /******
     * 图片轮播变量声明区域start
     ******/
    private ArrayList<String> mPaths = new ArrayList<>();
    /**
     * mViews belongs to the activity but is filled by the adapter's inits. Each new adapter clears
     * it first, so the list and getCount always follow the newest adapter.
     */
    private ArrayList<ImageView> mViews = new ArrayList<>();
    private MyViewPagerAdapter mPagerAdapter;

    /******
     * 图片轮播变量声明区域 end
     ******/
    public void initImageLoader() {
        // Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 for
        // ARGB_8888, and IN_SAMPLE_INT downsamples by whole-number factors.
        // RoundedBitmapDisplayer(0) uses a corner radius of 0.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    /**
     * Pages are prebuilt ImageViews stored in mViews. instantiateItem returns the view itself as
     * the page key, which is why isViewFromObject compares by identity.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        /**
         * These bundled drawables are shown only when the adapter is given a null path list.
         */
        int[] imgs = {R.mipmap.ceshibanner, R.mipmap.ceshishop};
        private ArrayList<String> path = new ArrayList<String>();

        private MyViewPagerAdapter(ArrayList<String> path) {
            this.path = path;
            inits();
        }

        private void inits() {
            mViews.clear();

            if (path != null) {
                for (int i = 0; i < path.size(); i++) {
                    // The layout is inflated with no parent, but only its inner ImageView is kept.
                    // That ImageView may still be attached to the inflated root, which
                    // instantiateItem handles.
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_main_viewpager, null);
                    ImageView image_loader = (ImageView) view.findViewById(R.id.adapter_main_viewPagerImg);
                    ImageLoader.getInstance().displayImage(path.get(i), image_loader, options);
                    mViews.add(image_loader);
                }
            } else {
                for (int i = 0; i < imgs.length; i++) {
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_main_viewpager, null);
                    ImageView image_loader = (ImageView) view.findViewById(R.id.adapter_main_viewPagerImg);
                    image_loader.setImageResource(imgs[i]);
                    mViews.add(image_loader);
                }
            }
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. It stays in mViews so the same page can be added again
            // later.
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The remainder wraps the index into range. Java's % keeps the sign, so with 3 views
            // position 4 becomes 1, and position -1 stays -1 and is then shifted to 3 + (-1) = 2.
            position %= mViews.size();
            if (position < 0) {
                position = mViews.size() + position;
            }
            ImageView view = mViews.get(position);
            // addView throws IllegalStateException for a child that already has a parent, so the
            // view is first detached from the inflated layout root or from an earlier container.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;

                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }
}
