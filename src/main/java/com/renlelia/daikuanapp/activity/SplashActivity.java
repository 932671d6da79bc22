/*
 * Launch screen. When SPUtils.getState is false it forwards to MainActivity and finishes without
 * inflating its own layout. Otherwise it shows four SplashFragment pages in a ViewPager through
 * SplashPagerAdapter, and each fragment learns its position from the "INDEX" argument.
 */
package com.renlelia.daikuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.renlelia.daikuanapp.MainActivity;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.fragment.SplashFragment;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.renlelia.daikuanapp.utils.SplashPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private ViewPager splashViewPager;
    private List<SplashFragment> fragList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断激活状态
        boolean first_comein = SPUtils.getState(this);
        // Calling finish() right after startActivity takes the splash off the back stack, and
        // setContentView is skipped entirely on this path.
        if (!first_comein) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            splashViewPager = (ViewPager) findViewById(R.id.splash_viewpager);
            fragList = new ArrayList<>();
            // This creates four pages with INDEX values 0 to 3, in the order they are added to
            // fragList.
            for (int i = 0; i < 4; i++) {
                SplashFragment guideFragment = new SplashFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("INDEX", i);
                // Arguments set through setArguments are kept by the fragment framework when
                // fragments are recreated, unlike constructor parameters.
                guideFragment.setArguments(bundle);
                fragList.add(guideFragment);
            }
            SplashPagerAdapter adapter = new SplashPagerAdapter(getSupportFragmentManager(), fragList);
            splashViewPager.setAdapter(adapter);
        }
    }
}
