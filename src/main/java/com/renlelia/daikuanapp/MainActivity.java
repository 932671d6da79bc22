/*
 * Hosts four tab fragments in one container and switches between them from a RadioGroup. The
 * checked-change listener maps each button id to an index into the fragments array. showFragment
 * then hides the previous fragment and either shows the chosen one or adds it the first time. The
 * starting tab, and later a tab requested by a new intent, comes from a TAG extra. xuanzeTab turns
 * that extra into a child position and checks that button, which in turn fires the listener.
 */
package com.renlelia.daikuanapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlelia.daikuanapp.fragment.GalleryFragment;
import com.renlelia.daikuanapp.fragment.Gongju;
import com.renlelia.daikuanapp.fragment.HomeFragment;
import com.renlelia.daikuanapp.fragment.MineFragment;

public class MainActivity extends AppCompatActivity {

    private RadioGroup main_radiogroup;
    /**
     * Created once in onCreate; positions 0 to 3 must line up with the indices passed to
     * showFragment in the listener.
     */
    private Fragment[] fragments;
    /**
     * The fragment now on screen, null until the first showFragment; permission results are
     * forwarded to it.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragments = new Fragment[]{new HomeFragment(), new Gongju(), new GalleryFragment(), new MineFragment()};
        main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_shouye:
                        showFragment(0);
                        break;
                    case R.id.main_gongju:
                        showFragment(1);
                        break;
                    case R.id.main_tongdao:
                        showFragment(2);
                        break;
                    case R.id.main_wode:
                        showFragment(3);
                        break;
                }
            }
        });
        // A missing TAG falls back to "0", so a plain launch opens the first tab.
        String tag = getIntent().getStringExtra("TAG");
        xuanzeTab(tag == null ? "0" : tag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tag = intent.getStringExtra("TAG");
        // Without a TAG the current tab is left as it is.
        if (tag != null) {
            xuanzeTab(tag);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        current.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * TAG must be a decimal child position of main_radiogroup. For "2" the third button is
     * checked, and its id drives the listener. Checking a button that is already checked fires no
     * change, so nothing is redrawn.
     */
    private void xuanzeTab(String tag) {
        ((RadioButton) main_radiogroup.getChildAt(Integer.parseInt(tag))).setChecked(true);
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        current = fragments[index];
        // Fragments stay attached once added and are only hidden, so each keeps its views and
        // state between tab switches.
        if (current.isAdded()) {
            transaction.show(current);
        } else {
            transaction.add(R.id.main_frame, current);
        }
        // commitNow runs the transaction at once, so current is on screen before this method
        // returns.
        transaction.commitNow();
    }
}
