/*
 * Shows a three-tab profile screen in which a back icon closes the activity and three text tabs
 * each put a different fragment into the ziliao_view container. onCreate inflates the layout,
 * wires every clickable view to the single onClick, then shows GerenXinxi so the container is
 * never empty on first display. Each tab click restyles all three tabs, giving the chosen one its
 * "_all" background and white text and the others blue text, before it replaces the fragment, so
 * the highlight always matches the fragment shown.
 */
package com.renlelia.daikuanapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.fragment.GerenXinxi;
import com.renlelia.daikuanapp.fragment.ShenfenXinxi;
import com.renlelia.daikuanapp.fragment.ZichanXinxi;

public class MyInformation extends AppCompatActivity implements View.OnClickListener {

    private ImageView ziliaoBack;
    private TextView gerenxinxi,shenfenxinxi,zichanxinxi;
    private LinearLayout ziliao_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        init();
        // The container must already exist from setContentView before this transaction runs. No
        // tab is restyled here, so the highlight on first show is whatever the layout itself
        // defines.
        getSupportFragmentManager().beginTransaction().replace(R.id.ziliao_view, new GerenXinxi()).commit();
    }
    /**
     * The lookups only work after setContentView. The activity is the listener for all four views,
     * so onClick has to tell them apart by view id.
     */
    private void init(){
        ziliaoBack = (ImageView) findViewById(R.id.ziliaoBack);
        gerenxinxi = (TextView) findViewById(R.id.gerenxinxi);
        shenfenxinxi = (TextView) findViewById(R.id.shenfenxinxi);
        zichanxinxi = (TextView) findViewById(R.id.zichanxinxi);
        ziliao_view = (LinearLayout) findViewById(R.id.ziliao_view);
        gerenxinxi.setOnClickListener(this);
        shenfenxinxi.setOnClickListener(this);
        zichanxinxi.setOnClickListener(this);
        ziliaoBack.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each tab branch sets the background and text colour of all three tabs, not only the
        // chosen one, so the previous selection is cleared whichever tab was active before.
        switch (v.getId()){
            case R.id.ziliaoBack:
                finish();
                break;
            case R.id.gerenxinxi:
                gerenxinxi.setBackgroundResource(R.drawable.half_left_all);
                shenfenxinxi.setBackgroundResource(R.drawable.middle);
                zichanxinxi.setBackgroundResource(R.drawable.half_right);
                gerenxinxi.setTextColor(getResources().getColor(R.color.white));
                shenfenxinxi.setTextColor(getResources().getColor(R.color.blue));
                zichanxinxi.setTextColor(getResources().getColor(R.color.blue));

                // replace() drops the current fragment and builds a new instance on every click,
                // so nothing entered in a tab is kept when switching away and back.
                getSupportFragmentManager().beginTransaction().replace(R.id.ziliao_view, new GerenXinxi()).commit();

                break;
            case R.id.shenfenxinxi:
                gerenxinxi.setBackgroundResource(R.drawable.half_left);
                shenfenxinxi.setBackgroundResource(R.drawable.middle_all);
                zichanxinxi.setBackgroundResource(R.drawable.half_right);
                gerenxinxi.setTextColor(getResources().getColor(R.color.blue));
                shenfenxinxi.setTextColor(getResources().getColor(R.color.white));
                zichanxinxi.setTextColor(getResources().getColor(R.color.blue));

                getSupportFragmentManager().beginTransaction().replace(R.id.ziliao_view, new ShenfenXinxi()).commit();

                break;
            case R.id.zichanxinxi:
                gerenxinxi.setBackgroundResource(R.drawable.half_left);
                shenfenxinxi.setBackgroundResource(R.drawable.middle);
                zichanxinxi.setBackgroundResource(R.drawable.half_right_all);
                gerenxinxi.setTextColor(getResources().getColor(R.color.blue));
                shenfenxinxi.setTextColor(getResources().getColor(R.color.blue));
                zichanxinxi.setTextColor(getResources().getColor(R.color.white));

                getSupportFragmentManager().beginTransaction().replace(R.id.ziliao_view, new ZichanXinxi()).commit();

                break;


        }
    }
}
