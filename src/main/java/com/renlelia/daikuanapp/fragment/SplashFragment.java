/*
 * Shows one of four guide images, chosen by the INDEX argument. Only on the last page does it
 * offer a start button, which leaves the guide and opens MainActivity.
 */
package com.renlelia.daikuanapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renlelia.daikuanapp.MainActivity;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.utils.SPUtils;

/*
* 引导页
* */
public class SplashFragment extends Fragment {
    private int[] imgs = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        ImageView splash_img = (ImageView) view.findViewById(R.id.splash_img);
        Button splash_start = (Button) view.findViewById(R.id.splash_start);
        // Arguments must be set: a null bundle throws here. A missing INDEX key reads as 0, which
        // shows the first image, and a value outside 0 to 3 overruns imgs.
        int index = getArguments().getInt("INDEX");
        splash_img.setImageResource(imgs[index]);
        // Index 3 is the last of the four images, so only that page shows and wires the start
        // button.
        if (index == 3) {
            splash_start.setVisibility(View.VISIBLE);
            splash_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores false through SPUtils.setState before leaving. The host is then
                    // finished, so pressing back from MainActivity does not return to the guide.
                    SPUtils.setState(getActivity(), false);
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }
            });
        }
        return view;
    }
}
