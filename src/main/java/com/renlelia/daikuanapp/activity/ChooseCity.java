/*
 * Lets the user pick a province and then a city, and returns both names and their region ids to
 * the caller. onCreate posts a request for the region list and, on a success reply, parses the
 * body into ProvinceBean objects shown in the list. The type field is state shared by the click
 * handler and the adapter. A province tap moves type from 1 to 2 and swaps in that province's
 * cities, and getView reads type to decide which list to draw. A city tap sets result code 20 with
 * the chosen names and ids and closes the screen.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlelia.daikuanapp.Bean.CityBean;
import com.renlelia.daikuanapp.Bean.ProvinceBean;
import com.renlelia.daikuanapp.Bean.RegionBean;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCity extends AppCompatActivity {
    /**
     * Starts as an empty list and is replaced by the parsed province list when the fetch succeeds.
     */
    private ArrayList<ProvinceBean> mData = new ArrayList<>();
    /**
     * Cities of the province last tapped, taken from its getSon list; getView reads it while type
     * is 2.
     */
    private ArrayList<CityBean> cData;
    private ArrayList<RegionBean> qData;
    private Adapter adapter;
    private ImageView chosecityBack;
    private ListView city_list;
    /**
     * Current level of the picker: 1 shows provinces and 2 shows cities. getView branches on it,
     * so it must change before a new adapter is attached.
     */
    private int type = 1;
    private String sheng ,shi,qu;
    private String shengid,shiid,quid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        city_list = (ListView) findViewById(R.id.city_list1);

        chosecityBack = (ImageView) findViewById(R.id.chosecityBack);
        getCityData();
        chosecityBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Level 1 remembers the province and then shows its cities. type is set to 2
                // before setAdapter so that getView reads names from cData, the same list the new
                // adapter counts.
                if(type == 1){
                    type = 2;
                    sheng = mData.get(i).getName();
                    shengid = mData.get(i).getRegion_id();
                    cData = (ArrayList<CityBean>) mData.get(i).getSon();
                    adapter = new Adapter(cData);
                    city_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else if(type == 2){
                    type = 3;
                    shi = cData.get(i).getName();
                    shiid = cData.get(i).getRegion_id();
                    Intent intent=new Intent();
                    intent.putExtra("sheng",sheng);
                    intent.putExtra("shengid",shengid);
                    intent.putExtra("shi",shi);
                    intent.putExtra("shiid",shiid);
                    setResult(20,intent);
                    finish();
                }
            }
        });

    }

    /**
     *  获取城市列表信息
     */
    private void getCityData() {
        // Without a connection only a toast is shown and no adapter is attached, so the list stays
        // blank and cannot be tapped.
        if(!NetworkAvailable.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(),"请检查网络连接",Toast.LENGTH_SHORT).show();
        }else {
//        post请求，json格式的参数
            //请求方式 ，url ， 请求参数， 回调


            RequestParams params = new RequestParams();
            // 添加头，因为我们传的是json，所以需要头。
            params.addHeader("Content-Type","application/json;charset=utf-8");

            // Builds the request body {"head":{"code":"User_citys"},"field":{}}, with field sent
            // empty.
            JSONObject json = new JSONObject();           //这里创建json对象
            JSONObject head = new JSONObject();           //这里创建head对象
            JSONObject field = new JSONObject();           //这里创建field对象
            try {
                head.put("code", "User_citys");    //给 head 对象添加属性
                json.put("head", head);             //json 对象添加head 属性
                json.put("field", field);           //json 对象添加field属性
                StringEntity stringEntity = new StringEntity(json.toString());
                params.setBodyEntity(stringEntity);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Sent through the HTTP client shared from MyApp; the callbacks below fill the list.
            MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.example/service.php", params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    //返回的信息解析成json
                    String s = responseInfo.result.toString();

                    try {
                        JSONObject object = new JSONObject(s);

                        JSONObject head = object.getJSONObject("head");   //获取头中的数据
                        // All three head values are read with getString, so a reply missing any of
                        // them throws JSONException and is only printed.
                        String res_code = head.getString("res_code");     //code
                        String res_msg = head.getString("res_msg");       //msg
                        String res_arg = head.getString("res_arg");       //arg

                        //判断返回是否成功
                        if (res_code.equals("0000")){

                            // body is a JSON array of provinces, each carrying the cities that
                            // getSon later returns for the level-2 list.
                            String body = object.getString("body");        //获取数据
                            //将JSON字段串转为list
                            mData = (ArrayList<ProvinceBean>) JSON.parseArray(body,ProvinceBean.class);
                            adapter = new Adapter(mData);
                            city_list.setAdapter(adapter);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request shows no message and leaves the list without an adapter.
                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }

    /**
     * Generic adapter that takes its row count from the list it was given but takes row names from
     * mData or cData according to type. The two stay in step because the click handler changes
     * type right before installing an adapter over the matching list.
     */
    private class Adapter<T> extends BaseAdapter {
        private ArrayList<T> data;

        public Adapter(ArrayList<T> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Each row is inflated once and its TextView cached in a ViewHolder tag, so
                // recycled rows skip findViewById.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.city_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.city_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (type == 1){
                holder.name.setText(mData.get(i).getName());
            }else if(type == 2){
                holder.name.setText(cData.get(i).getName());
            }else if(type == 3){
                holder.name.setText(qData.get(i).getName());
            }

            return view;
        }

        class ViewHolder {
            TextView name;
        }
    }


}
