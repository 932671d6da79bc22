/*
 * Shows one of two tab screens built from a POST to the shared service endpoint, chosen by the "q"
 * title argument. One title inflates a list layout and fetches nested loan data with getDkData.
 * Any other title inflates a grid layout and fetches a flat list with getData. Each success
 * callback replaces the backing list (dData or mdata) and sets a fresh adapter. Tapping a cell
 * opens the item's url in WebActivity, or Login when the user is not logged in. The image options
 * are built by initImageLoader and shared by every adapter.
 */
package com.renlelia.daikuanapp.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlelia.daikuanapp.Bean.BankBean;
import com.renlelia.daikuanapp.Bean.DaikuanBean;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.activity.HuiyuanTishi;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.WebActivity;
import com.renlelia.daikuanapp.utils.MyGridView;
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Kuaika extends Fragment {
    /**
     * Replaced wholesale by getData's success callback, never appended to; Adapter reads it by
     * index.
     */
    private ArrayList<BankBean> mdata = new ArrayList<>();
    private DisplayImageOptions options;
    private GridView kuaika_gridview;
    private Adapter adapter;
    private View view;
    private ListView daikuanlist;
    /**
     * Replaced wholesale by getDkData's success callback; ListAdapter reads each entry's title and
     * article list.
     */
    private ArrayList<DaikuanBean> dData = new ArrayList<>();

    /**
     * "type" becomes the request filter (pid or typeid). "q" picks the layout in onCreateView and,
     * in Adapter, decides whether the member check applies.
     */
    public static Fragment getInstance(int type, String title) {
        Kuaika fragment = new Kuaika();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("q", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an exact match of this one title gets the list layout; every other title, including
        // unexpected ones, falls through to the grid branch.
        if (getArguments().get("q").toString().equals("贷款")) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.daikuan, container, false);
            daikuanlist = (ListView) view.findViewById(R.id.daikuanlist);
            getDkData();
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.kuaika, container, false);
            kuaika_gridview = (GridView) view.findViewById(R.id.kuaika_gridview);
            getData();
        }
        // Runs after the request is sent, but the response comes back asynchronously, so options
        // is normally set before any adapter binds a view.
        initImageLoader();

        return view;
    }

    /**
     * Builds the request envelope {"head":{"code":...},"field":{"pid":...}} and posts it; the
     * result fills daikuanlist only on success.
     */
    private void getDkData() {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_daikuan");
            json.put("head", head);
            json.put("field", field);
            // Adding pid after "field" was put into json still shows up in the body, because json
            // keeps a reference to field and is serialized afterwards. The int type is
            // concatenated with "" so it is sent as a string, e.g. 3 becomes "3".
            field.put("pid", getArguments().get("type") + "");


            // If building the entity fails, the exception is only printed and the request is still
            // sent without a body.
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.service-host.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The reply can arrive after the fragment has detached, and getActivity() is then
                // null; returning here avoids inflating or toasting with no context.
                if (getActivity() == null) return;
                String s = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject key = object.getJSONObject("head");
                    // getString throws JSONException when a key is missing, so a head without
                    // res_msg or res_arg lands in the catch and shows the error toast, even though
                    // those two values are never used.
                    String res_code = key.getString("res_code");
                    String res_msg = key.getString("res_msg");
                    String res_arg = key.getString("res_arg");
                    // Any code other than "0000" is ignored silently and leaves the previous
                    // adapter in place.
                    if (res_code.equals("0000")) {
                        String body = object.getString("body");
                        // The whole "body" string is parsed as a JSON array of DaikuanBean. A new
                        // adapter is set instead of notifying the old one, because the list
                        // reference itself is replaced.
                        dData = (ArrayList<DaikuanBean>) JSON.parseArray(body, DaikuanBean.class);
                        ListAdapter listAdapter = new ListAdapter();
                        daikuanlist.setAdapter(listAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Same envelope as getDkData, but with a different head code and a "typeid" field; the result
     * fills kuaika_gridview.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        try {
            head.put("code", "Publics_flinklist");
            json.put("head", head);
            json.put("field", field);
            field.put("typeid", getArguments().get("type") + "");


            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.service-host.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (getActivity() == null) return;
                String s = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject key = object.getJSONObject("head");
                    String res_code = key.getString("res_code");
                    String res_msg = key.getString("res_msg");
                    String res_arg = key.getString("res_arg");
                    if (res_code.equals("0000")) {
                        String body = object.getString("body");
                        // Replaces mdata with the parsed array; the new Adapter picks up this new
                        // list through the field.
                        mdata = (ArrayList<BankBean>) JSON.parseArray(body, BankBean.class);
                        adapter = new Adapter();
                        kuaika_gridview.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Shared by both adapters. It caches in memory and on disk, decodes as RGB_565 to halve bitmap
     * memory, and rounds corners by 10 pixels.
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
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    /**
     * Binds mdata to the grid. Each cell is a square a quarter of the grid's width, showing a
     * title and a logo.
     */
    private class Adapter extends BaseAdapter {
        private int width;

        @Override
        public int getCount() {
            return mdata.size();
        }

        @Override
        public Object getItem(int position) {
            return mdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {

            ImageView bank_img;
            TextView kuaika_name;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.img_item, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                // Worked only when a new cell is inflated. For a parent 1080 pixels wide this
                // gives 270, so every cell is 270 by 270 and four fit per row.
                width = parent.getWidth() / 4;
                convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                holder.bank_img = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.kuaika_name = (TextView) convertView.findViewById(R.id.kuaika_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.kuaika_name.setText(mdata.get(position).getTitle());
            ImageLoader.getInstance().displayImage(mdata.get(position).getLogo(), holder.bank_img, options);

            // The listener is reassigned on every bind, so a recycled cell always opens the url
            // for its current position and not a stale one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users always go to Login, whichever tab they are on.
                    if (SPUtils.getLogin(getActivity())) {
                        // this channel is only open to members
                        if (getArguments().get("q").toString().equals("黑科技通道")) {
                            // On the member-only title, a member value of "0" diverts to
                            // HuiyuanTishi; any other value opens the url as usual.
                            if(SPUtils.getMember(getActivity()).equals("0"))
                            {
                                startActivity(new Intent(getActivity(),HuiyuanTishi.class));
                            }
                            else
                            {
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("url", mdata.get(position).getUrl());
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("url", mdata.get(position).getUrl());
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
     * Binds dData as a vertical list. Each row shows a section title above a MyGridView of that
     * section's articles.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            MyGridView myGridView;
            TextView name;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.daikuan_list_item, parent, false);
                holder = new ViewHolder();
                holder.myGridView = (MyGridView) convertView.findViewById(R.id.dk_childGridview);
                holder.name = (TextView) convertView.findViewById(R.id.dk_childText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(dData.get(position).getTitle());
            // Declared final so the local GridAdapter and its click listeners can capture this
            // row's list.
            final List<DaikuanBean.ArticleBean> articles = dData.get(position).getArticle();

            // Declared inside getView so that each instance is tied to the articles of exactly one
            // row.
            class GridAdapter extends BaseAdapter {
                private int width;

                @Override
                public int getCount() {
                    return articles.size();
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                class ViewHolder {
                    ImageView bank_img;
                    TextView kuaika_name;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final ViewHolder holder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.img_item, parent, false);
                        holder = new ViewHolder();
                        holder.bank_img = (ImageView) convertView.findViewById(R.id.imageview1);
                        holder.kuaika_name = (TextView) convertView.findViewById(R.id.kuaika_name);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.kuaika_name.setText(articles.get(position).getTitle());
                    ImageLoader.getInstance().displayImage(articles.get(position).getLogo(), holder.bank_img, options);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SPUtils.getLogin(getActivity())) {
                                // Guards against an empty list. A click needs a bound cell,
                                // though, so this is normally already true.
                                if (articles.size() > 0) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    intent.putExtra("url", articles.get(position).getUrl());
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
            // A new adapter is set on every bind. This is what keeps a recycled row's inner grid
            // from showing the previous row's articles.
            GridAdapter gridAdapter = new GridAdapter();
            holder.myGridView.setAdapter(gridAdapter);
            return convertView;
        }
    }


}
