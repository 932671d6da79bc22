/*
 * Loads the user's saved addresses with a User_address request every time the screen resumes and
 * shows them in a ListView through the inner Adapter. The "tp" extra picks one of two modes. In
 * mode "0" each row offers an edit button that opens AddAddress prefilled, and a long press that
 * deletes the row through User_addressdel. In mode "1" the row whose id equals the "areaid" extra
 * is marked as selected, and tapping any row returns its id, name, phone and address to the caller
 * with result code 1. The list, the adapter and the mode live in fields shared by the network
 * callbacks and getView.
 */
package com.renlelia.daikuanapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlelia.daikuanapp.Bean.AddressBean;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddress extends AppCompatActivity {

    private ListView address_list;
    /**
     * getData replaces this reference on every successful load rather than filling it. The Adapter
     * reads the field on each call, so it always sees the current list.
     */
    private ArrayList<AddressBean> mData = new ArrayList<>();
    private ImageView my_addressback;
    private LinearLayout add_address;
    private Adapter adapter;
    /**
     * The mode defaults to "0" when no extras arrive. If extras exist, they must carry "tp",
     * because getView calls type.equals on every row.
     */
    private String type = "0";
    /**
     * Read again from the intent on every row bind in mode "1". It must be present in that mode,
     * since areaid.equals is called on it.
     */
    private String areaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("tp");
        }
        this.address_list = (ListView) findViewById(R.id.address_list);
        this.add_address = (LinearLayout) findViewById(R.id.add_address);
        this.my_addressback = (ImageView) findViewById(R.id.my_addressback);
        my_addressback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddAddress.class);
                // Adding opens AddAddress with type "1"; editing a row opens it with type "2" plus
                // that row's values.
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });
    }
    /**
     * Reloading in onResume rather than onCreate means returning from AddAddress, after an add or
     * edit, shows the updated list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject field = new JSONObject();
        // field is attached to json before uid is put into it. That still works because json holds
        // the same object, and the string is built only afterwards at stringEntity.
        try {
            head.put("code","User_address");
            json.put("head",head);
            json.put("field",field);
            field.put("uid",SPUtils.getUserId(getApplicationContext()));
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On "0000" the body string is parsed into AddressBean objects, and a fresh Adapter is set
        // on the list, which redraws every row.
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String s = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject head = object.getJSONObject("head");
                    String res_code = head.getString("res_code");
                    head.getString("res_msg");
                    head.getString("res_arg");
                    if (res_code.equals("0000")) {
                        String body = object.getString("body");
                        mData = (ArrayList<AddressBean>) JSON.parseArray(body, AddressBean.class);
                        adapter = new Adapter();
                        address_list.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the list keeps whatever it showed before.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Adapter over mData that binds name, phone, address and a selection icon, and wires each row
     * for the current mode.
     */
    private class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean; callers index mData directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.address_item, null);
                vh = new ViewHolder();
                vh.name = (TextView) convertView.findViewById(R.id.shouhuo_name);
                vh.phone = (TextView) convertView.findViewById(R.id.shouhuo_phone);
                vh.address = (TextView) convertView.findViewById(R.id.shouhuo_address);
                vh.change_address = (ImageView) convertView.findViewById(R.id.change_address);
                vh.select_address = (LinearLayout) convertView.findViewById(R.id.select_address);
                vh.address_img = (ImageView) convertView.findViewById(R.id.address_img);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Manage mode: the edit icon sends every stored field of the row, including the
            // province, city and county names and ids, to AddAddress.
            if (type.equals("0")) {
                vh.change_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), AddAddress.class);
                        intent.putExtra("type","2");
                        intent.putExtra("cname",mData.get(position).getName());
                        intent.putExtra("cphone",mData.get(position).getPhone());
                        intent.putExtra("caddress",mData.get(position).getAddress());
                        intent.putExtra("csheng",mData.get(position).getProvincename());
                        intent.putExtra("cshengid",mData.get(position).getProvinceid());
                        intent.putExtra("cshi",mData.get(position).getCityname());
                        intent.putExtra("cshiid",mData.get(position).getCityid());
                        intent.putExtra("cqu",mData.get(position).getCountyname());
                        intent.putExtra("cquid",mData.get(position).getCounty());
                        intent.putExtra("id",mData.get(position).getId());
                        startActivity(intent);
                    }
                });
                // A long press asks for confirmation, and only "是" runs delete.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(MyAddress.this)
                                .setTitle("删除")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delete();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }

                    // Sends User_addressdel with the user id and the row's id, which was captured
                    // from position when this row was bound.
                    private void delete() {
                        RequestParams params = new RequestParams();
                        params.addHeader("Content-Type", "application/json;charset=utf-8");
                        JSONObject json = new JSONObject();
                        JSONObject head = new JSONObject();
                        JSONObject field = new JSONObject();
                        try {
                            head.put("code","User_addressdel");
                            json.put("head",head);
                            json.put("field",field);
                            field.put("uid",SPUtils.getUserId(getApplicationContext()));
                            field.put("id",mData.get(position).getId());
                            StringEntity stringEntity = new StringEntity(json.toString());
                            params.setBodyEntity(stringEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.example/service.php", params, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                String s = responseInfo.result.toString();
                                try {
                                    JSONObject object = new JSONObject(s);
                                    JSONObject head = object.getJSONObject("head");
                                    String res_code = head.getString("res_code");
                                    head.getString("res_msg");
                                    head.getString("res_arg");
                                    if (res_code.equals("0000")) {
                                        // The row is removed locally only after the server answers
                                        // "0000", so no reload is needed. notifyDataSetChanged
                                        // rebinds the remaining rows with their shifted positions.
                                        mData.remove(position);
                                        adapter.notifyDataSetChanged();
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
                });

            }else if (type.equals("1")) {
                // Pick mode: the selection area is shown and the caller's areaid marks the current
                // choice.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    areaid = bundle.getString("areaid");
                }
                vh.select_address.setVisibility(View.VISIBLE);
                // The row is marked only if it is not already selected, which keeps the following
                // notify from looping. For example, with areaid "12" and a row whose id is "12",
                // the first bind sets isselect and redraws; the rebind sees isselect true and
                // skips this step.
                if (!mData.get(position).isselect() && areaid.equals(mData.get(position).getId())) {
                    mData.get(position).setIsselect(true);
                    notifyDataSetChanged();
                }
                // Tapping a row hands its id, name, phone and address back with result code 1 and
                // closes the screen.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("areaid",mData.get(position).getId());
                        intent.putExtra("name",mData.get(position).getName());
                        intent.putExtra("phone",mData.get(position).getPhone());
                        intent.putExtra("address",mData.get(position).getAddress());
                        setResult(1,intent);
                        finish();
                    }
                });
            }
            vh.name.setText(mData.get(position).getName());
            vh.phone.setText(mData.get(position).getPhone());
            vh.address.setText(mData.get(position).getAddress());
            // The icon follows isselect alone, so in manage mode it reflects whatever the parsed
            // beans carry.
            if (!mData.get(position).isselect()) {
                vh.address_img.setBackgroundResource(R.mipmap.noselect);
            } else {
                vh.address_img.setBackgroundResource(R.mipmap.select);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so a recycled row skips the findViewById lookups.
         */
        class ViewHolder{
            TextView name,phone,address;
            ImageView change_address,address_img;
            LinearLayout select_address;
        }
    }
}
