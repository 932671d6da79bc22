/*
 * Shows a tools page as a grid of 100 fixed-size cells, each inflated from tongdao_item, reused
 * through a ViewHolder tag and answering a tap with a toast of its position.
 */
package com.renlelia.daikuanapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.Bean.BankBean;
import com.renlelia.daikuanapp.R;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;

/*
* 工具页面
* */
public class Gongju extends Fragment {
    private View view;
    private GridView gongju_gridview;
    /**
     * List read only by getItem; the grid's size comes from getCount, not from this list.
     */
    private ArrayList<BankBean> mdata = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.gongju, container, false);
        gongju_gridview = (GridView) view.findViewById(R.id.gongju_gridview);
        Adapter adapter = new Adapter();
        gongju_gridview.setAdapter(adapter);
        return view;
    }

    private class Adapter extends BaseAdapter {

        private int width;

        @Override
        public int getCount() {
            // The grid always has 100 cells, whatever mdata holds.
            return 100;
        }

        @Override
        public Object getItem(int position) {
            return mdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.tongdao_item, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, view);
                // Each cell is a third of the parent's width by 350 px; for example, a 1080 px
                // parent gives 360 by 350 px cells. The width is measured only when a new cell is
                // inflated.
                width = parent.getWidth() / 3;
                view.setLayoutParams(new AbsListView.LayoutParams(width, 350));
                holder.bank_name = (TextView) view.findViewById(R.id.bank_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // The listener is set on every bind, not only on inflation, so a recycled cell reports
            // its new position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(),position+"",Toast.LENGTH_SHORT).show();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView bank_name;
        }
    }
}
