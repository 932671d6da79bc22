/*
 * Shows a searchable, letter-indexed list of countries and returns the tapped one's code and
 * Chinese name under result code 53. initData posts a request, turns each returned country into a
 * CountryBean tagged with the uppercase initial of its first character's pinyin spelling, sorts
 * the beans by that letter and adds them to the adapter. The activity and MyAdapter share mData,
 * which points at either the adapter's full list or its filtered list. Row count, row text,
 * headers and section lookups all read mData. Typing filters by substring, clearing the box
 * restores every country, and the SideBar jumps to the first row of a letter.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlelia.daikuanapp.Bean.CountryBean;
import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.CharacterParser;
import com.renlelia.daikuanapp.utils.NetworkAvailable;
import com.renlelia.daikuanapp.utils.SideBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends AppCompatActivity {

    /**
     * List the adapter currently draws. It starts as the same object as MyAdapter.allData, and
     * resetData and queryData later repoint it.
     */
    private ArrayList<CountryBean> mData;      //数据源
    private MyAdapter mAdapter;                //Adapter

    private SideBar sideBar;               //自定义的右侧View
    private TextView hintTv;               //View中间显示的字母
    private ListView listView;             //列表
    private EditText editText;             //输入框
    private ImageView xuanzeguojia_back;

    //用来比较根据首字母比较大小
    private Comparator<CountryBean> comparator = new Comparator<CountryBean>() {
        @Override
        public int compare(CountryBean t1, CountryBean t2) {

            char first1 = t1.getFirstLetter();
            char first2 = t2.getFirstLetter();
            // For example, 'B' against 'C' gives -1, and 'C' against 'C' gives 0.
            return first1 > first2 ? 1 : (first1 == first2 ? 0 : -1);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initView();
        initData();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //当输入框的内容变为空时，默认Adapter中保存全部数据
                if (mAdapter != null) {
                    if (charSequence.length() == 0) {
                        mAdapter.resetData();
                    } else if (charSequence.length() > 0) {
                        // Any non-empty text replaces the shown list with the matches found in the
                        // full list.
                        mAdapter.queryData(charSequence.toString());
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sideBar.setOnSelectListener(new SideBar.OnSelectListener() {
            @Override
            public void onSelect(String str) {
                hintTv.setVisibility(View.VISIBLE);
                //用TextView显示字母
                hintTv.setText(str);
                if ("#".equals(str)) {
                    // The "#" entry always scrolls to the top row.
                    listView.setSelection(0);
                } else {
                    //得到选择的字母的ASCII码
                    int select = str.toCharArray()[0];
                    //根据ASCII码实现自动跳转到相应字母
                    int position = mAdapter.getPositionForSection(select - 'A');
                    listView.setSelection(position);
                }
            }
            @Override
            public void onMoveUp(String str) {
                //当手离开View隐藏TextView
                hintTv.setVisibility(View.GONE);
                hintTv.setText(str);
            }
        });
    }

    private void initView() {
        xuanzeguojia_back = (ImageView) findViewById(R.id.xuanzeguojia_back);
        hintTv = (TextView) findViewById(R.id.Contacts_centerHintTv);
        sideBar = (SideBar) findViewById(R.id.contacts_sidebar);
        listView = (ListView) findViewById(R.id.Contacts_listView);
        editText = (EditText) findViewById(R.id.main_editText);
        xuanzeguojia_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if(!NetworkAvailable.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(),"请检查网络连接",Toast.LENGTH_SHORT).show();
        }else {
            // The same list object is handed to the adapter as allData, so rows added to allData
            // in onSuccess are also what mData shows until the user filters.
            mData = new ArrayList<CountryBean>();
            mAdapter = new MyAdapter(mData);
            listView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
//        post请求，json格式的参数
            //请求方式 ，url ， 请求参数， 回调

        RequestParams   params = new RequestParams();
                // 添加头，因为我们传的是json，所以需要头。
        params.addHeader("Content-Type","application/json;charset=utf-8");

                JSONObject json = new JSONObject();           //这里创建json对象
                JSONObject head = new JSONObject();           //这里创建head对象
                JSONObject field = new JSONObject();           //这里创建field对象
                try {
                    // Same envelope shape as the other requests, with head code User_phonecode and
                    // an empty field object.
                    head.put("code", "User_phonecode");    //给 head 对象添加属性
                    json.put("head", head);             //json 对象添加head 属性
                    json.put("field", field);           //json 对象添加field属性
                    StringEntity stringEntity = new StringEntity(json.toString());
                    params.setBodyEntity(stringEntity);
                }catch (Exception e){
                    e.printStackTrace();
                }

        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                //返回的信息解析成json
                String s = responseInfo.result.toString();

                try {
                    JSONObject object = new JSONObject(s);

                    JSONObject head = object.getJSONObject("head");   //获取头中的数据
                    // Success here is decided by res_msg being "success", not by a result code.
                    String res_msg = head.getString("res_msg");       //msg

                    //判断返回是否成功
                    if (res_msg.equals("success")){

                        String body = object.getString("body");        //获取数据
                        ArrayList<CountryBean> countries = (ArrayList<CountryBean>) JSON.parseArray(body,CountryBean.class);
                        for (int i = 0; i < countries.size(); i++) {
                            // Each country is copied into a fresh bean that carries only code and
                            // zh_name plus the computed initial.
                            CountryBean countryBean = new CountryBean();
                            String zh_name = countries.get(i).getZh_name();
                            countryBean.setCode(countries.get(i).getCode());
                            countryBean.setZh_name(zh_name);

                            // For an empty name setFirstLetter is skipped, so that bean gets no
                            // computed initial.
                            if (countryBean.getZh_name().length() > 0) {
                                String str = countryBean.getZh_name().substring(0, 1);
                                // Only the first character of the name goes to CharacterParser,
                                // and the first char of the spelling it returns becomes the
                                // initial.
                                String pinyinSpelling = CharacterParser.getInstance().getPinYinSpelling(str);
                                //获取拼音首字母，小写转为大写
                                char c = pinyinSpelling.charAt(0);
                                if (Character.isUpperCase(c)) {
                                    countryBean.setFirstLetter(c);
                                } else {
                                    // Subtracting 32 maps an ASCII lowercase letter to its
                                    // uppercase form, for example 'z' (122) becomes 'Z' (90).
                                    countryBean.setFirstLetter((char) (c - 32));
                                }
                            }
                            mAdapter.allData.add(countryBean);
                        }
                            // Sorting once after every row is added, then notifying, shows the
                            // whole list grouped by letter in a single refresh.
                            Collections.sort(mAdapter.allData, comparator);
                            Log.i("tag",mData.size()+"");
                            mAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request shows the inter_error string.
                Toast.makeText(getApplicationContext(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
            }
        });

        }
    }

    /**
     * Adapter that keeps the full and filtered lists but always draws from the activity's mData.
     * It also answers SectionIndexer lookups, where sections 0 to 25 are A to Z and 26 stands for
     * any other initial.
     */
    private class MyAdapter extends BaseAdapter implements SectionIndexer{

        private ArrayList<CountryBean> allData;       //保存全部的数据
        private ArrayList<CountryBean> queryData;     //保存查询的数据

        public MyAdapter(ArrayList<CountryBean> data){
            this.allData = data;
            this.queryData = new ArrayList<>();
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的序号（A为0，非字母为26）
         */
        public int getSectionForPosition(int position) {
            // Reads the displayed list, so after filtering a position refers to a filtered row.
            // For example, initial 'D' gives 3, and any char outside A to Z gives 26.
            char first = mData.get(position).getFirstLetter();
            if (first>='A'&&first<='Z'){
                return first-'A';
            }
            return 26;
        }

        //重置数据
        public void resetData() {
            mData = allData;
            notifyDataSetChanged();
        }

        //根据输入框输入值的改变来过滤搜索
        public void queryData(String query) {
            // The query list is reused and cleared on each call, so it holds only the matches for
            // the latest text.
            queryData.clear();
            for (CountryBean bean : allData) {
                String name = bean.getZh_name();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Case-sensitive substring match on the Chinese name. allData is already sorted,
                // so the matches keep their letter order.
                if (name.contains(query)) {
                    queryData.add(bean);
                }
            }
            // mData is repointed to the query list, not copied.
            mData = queryData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.adapter_contacts, null);
                holder.countryName = (TextView) view.findViewById(R.id.adapter_country);
                holder.header = (TextView) view.findViewById(R.id.adapter_item_head);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A row shows a letter header only when it is the first row of its section in the
            // displayed list.
            int section = getSectionForPosition(position);
            //第一个数据不属于A---Z时显示#
            if (position == 0 && getPositionForSection(getSectionForPosition(position)) == -1) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText("#");
            }
            //有数据的列表则显示前面的字母，没有数据的字母则隐藏
            else if (position == getPositionForSection(section)) {
                holder.header.setVisibility(View.VISIBLE);
                char first = (char) (getSectionForPosition(position) + 'A');
                if (first<'A'||first>'Z'){
                }else {
                    String header = String.valueOf(first);
                    holder.header.setText(header);
                }
            } else {
                holder.header.setVisibility(View.GONE);
            }
            holder.countryName.setText(mData.get(position).getZh_name());
            // The listener is set again on every bind, so a recycled row always reports its
            // current position. guojiacode and guojianame go back under result code 53.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("guojiacode",mData.get(position).getCode());
                    intent.putExtra("guojianame",mData.get(position).getZh_name());
                    setResult(53,intent);
                    finish();
                }
            });
            return view;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
        @Override
        //输入一个字母将对应的ListView位置返回
        public int getPositionForSection(int i) {
            int position = -1;
            char first = (char) (i + 'A');
            for (int j = 0; j < getCount() ; j++) {
                char firstLetter = mData.get(j).getFirstLetter();
                if (firstLetter == first) {
                    position = j;
                    break;
                }
            }
            return position;
        }
        class ViewHolder {
            TextView header;
            TextView countryName;
        }
    }
}
