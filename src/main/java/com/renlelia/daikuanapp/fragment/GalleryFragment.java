/*
 * Builds a tabbed screen whose tabs come from the server. onCreateView inflates the layout and
 * wires the call button, then posts a JSON request whose response lists entries with an id and a
 * title. Each entry becomes a Kuaika fragment and a title tile: the tiles split textLy's width
 * equally and move the ViewPager when clicked, and page changes mark the matching tile as
 * selected. allFragment is shared between the response handler and FragmentAdapter, so it is
 * filled before the adapter is set.
 */
package com.renlelia.daikuanapp.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlelia.daikuanapp.Bean.TuijianBean;
import com.renlelia.daikuanapp.Context;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements View.OnClickListener {

    private View view;

    private ImageView tongdaophone;
    private LinearLayout kklayout;
    private LinearLayout dklayout;
    private LinearLayout wdlayout;
    private LinearLayout gjlayout;
    private LinearLayout telayout;

    private TextView kuaika, daikuan, wangdai, gongju, tie;
    private View label;
    private LinearLayout tongdao_view;
    private ViewPager tongdao_viewpager;
    private int text_width;

    private LinearLayout textLy;

    /**
     * Number of entries in the latest response; it is also the divisor for each tile's width.
     */
    private int pageId;
    private int mScreenWidth;
    private int mLabelWidth;
    private LinearLayout.LayoutParams params;
    private int mTitleSize;

    /**
     * Pages backing the adapter, cleared and refilled on each successful response in the same
     * order as mData.
     */
    private ArrayList<Fragment> allFragment = new ArrayList<Fragment>();
    private ArrayList<TuijianBean> mData = new ArrayList<TuijianBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gallery, container, false);
        // init must run before getData, because the callback uses textLy and tongdao_viewpager,
        // which init looks up.
        init();
        getData();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        return view;
    }

    /**
     * Shows the loading dialog, posts a body with a "head" object carrying the request code and an
     * empty "field" object, and rebuilds the tabs from the response.
     */
    private void getData() {
        LoadingDialog.showDialog(getActivity());
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject headJson = new JSONObject();
        JSONObject fieldJson = new JSONObject();
        try {
            headJson.put("code", "Publics_flinktype");
            json.put("head", headJson);
            json.put("field", fieldJson);
            StringEntity entity = new StringEntity(json.toString());
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.service-host.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // A response that arrives after the fragment has been detached is ignored, since
                // inflating the tiles below needs a non-null activity.
                if (getActivity() == null) return;
                LoadingDialog.dismissDialog();
                String result = responseInfo.result.toString();
                try {
                    JSONObject resultObject = new JSONObject(result);
                    JSONObject headObject = resultObject.getJSONObject("head");
                    // res_code, res_msg and res_arg must all be present; a missing key throws
                    // JSONException and skips the whole update.
                    String res_code = headObject.getString("res_code");
                    String res_msg = headObject.getString("res_msg");
                    String res_arg = headObject.getString("res_arg");
                    // Only res_code "0000" rebuilds the tabs; any other code leaves the screen
                    // unchanged, with the dialog already dismissed.
                    if (res_code.equals("0000")) {
                        String body = resultObject.getString("body");
                        mData = (ArrayList<TuijianBean>) JSON.parseArray(body, TuijianBean.class);
                        mTitleSize = mData.size();
                        allFragment.clear();
                        for (int i = 0; i < mTitleSize; i++) {
                            addFragment(mData.get(i).getId(), mData.get(i).getTitle());
                        }
                        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), allFragment);
                        for (int i = 0; i < mTitleSize; i++) {
                            // This copy of the index is what the click listener captures, so each
                            // tile remembers its own page.
                            final int finalI = i;
                            LinearLayout tongdaoTextTile = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tongdao_texttitle, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            // Each tile gets an equal share of the inner width, with the remainder
                            // dropped. For example, a width of 1080 with padding of 20 per side
                            // and 4 titles gives 1040 / 4 = 260 pixels per tile.
                            int textLyWidth = textLy.getWidth() - textLy.getPaddingLeft() - textLy.getPaddingRight();
                            layoutParams.width = textLyWidth / mTitleSize;
                            // The id lookup is scoped to this tile, so it finds the tile's own
                            // TextView.
                            final TextView textView = (TextView) tongdaoTextTile.findViewById(R.id.kuaika);
                            textView.setText(mData.get(i).getTitle());
                            tongdaoTextTile.setLayoutParams(layoutParams);
                            tongdaoTextTile.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tongdao_viewpager.setCurrentItem(finalI);
                                }
                            });
                            textLy.addView(tongdaoTextTile);
                        }

                        tongdao_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Only the tile whose index equals the page is selected. For
                                // example, selecting page 2 of 4 deselects tiles 0, 1 and 3.
                                for (int i = 0; i < textLy.getChildCount(); i++) {
                                    View textTile = textLy.getChildAt(i);
                                    textTile.setSelected(i == position);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        tongdao_viewpager.setAdapter(adapter);
                        // Setting item 0 on a fresh adapter may not report a page change, so tile
                        // 0 is selected by hand below; the guard covers an empty body.
                        tongdao_viewpager.setCurrentItem(0);
                        if (textLy.getChildCount() > 0) {
                            textLy.getChildAt(0).setSelected(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Dismisses the dialog when the body cannot be parsed.
                    LoadingDialog.dismissDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the dialog is closed and the tabs stay as they were.
                LoadingDialog.dismissDialog();
            }
        });
    }

    // 创建fragment
    private void addFragment(String id, String title) {
        // id must be a decimal integer string for Integer.parseInt; the title is passed through to
        // the page.
        Fragment fragment = Kuaika.getInstance(Integer.parseInt(id), title);
        allFragment.add(fragment);
    }

    /**
     * Looks up the views used by the request callback and wires the phone icon to place a call.
     */
    private void init() {
        tongdaophone = (ImageView) view.findViewById(R.id.tongdaophone);
        kklayout = (LinearLayout) view.findViewById(R.id.kuaikalayout);

        kuaika = (TextView) view.findViewById(R.id.kuaika);
        tongdao_view = (LinearLayout) view.findViewById(R.id.tongdao_view);
        tongdao_viewpager = (ViewPager) view.findViewById(R.id.tongdao_viewpager);
        textLy = (LinearLayout) view.findViewById(R.id.tongdao_textLy);

        tongdaophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态权限获取
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The rationale toast appears only when the system says to show one; the
                    // permission request with code 1 follows either way.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(getActivity(), "请授权！", Toast.LENGTH_LONG).show();
                    }
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    // When Context.PHONE equals this literal, a busy toast is shown instead of
                    // dialing.
                    if (Context.PHONE.equals("00000000000")) {
                        Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
                    } else {
                        // ACTION_CALL dials directly rather than opening the dialer, which is why
                        // CALL_PHONE is checked first.
                        Intent intent_tousu = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Context.PHONE));
                        startActivity(intent_tousu);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles only kuaikalayout: it jumps to the first page, colors kuaika with theme_blue and
        // turns the other four labels black.
        switch (v.getId()) {
            case R.id.kuaikalayout:
                tongdao_viewpager.setCurrentItem(0);
                kuaika.setTextColor(getResources().getColor(R.color.theme_blue));
                daikuan.setTextColor(getResources().getColor(R.color.black));
                wangdai.setTextColor(getResources().getColor(R.color.black));
                gongju.setTextColor(getResources().getColor(R.color.black));
                tie.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Serves pages straight from the list it was given, so changes to allFragment show up in
     * getItem and getCount.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fm;

        public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed whenever the
            // data set changes, so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance as is, so each position always maps to the fragment
            // created for that entry.
            return fragments.get(position);
        }

        /**
         * The superclass is not called, so pages scrolled out of range stay attached to the
         * fragment manager rather than being detached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }


        @Override
        public int getCount() {
            // Reports zero pages when no list was given.
            return fragments == null ? 0 : fragments.size();
        }
    }

}
