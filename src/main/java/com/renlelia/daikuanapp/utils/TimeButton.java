/*
 * Button that, on each click, runs the caller's listener and then disables itself during a
 * 60-second countdown. The label shows the whole seconds left, and the original text comes back
 * when the countdown ends.
 */
package com.renlelia.daikuanapp.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TimeButton extends Button implements View.OnClickListener {

    private OnClickListener mOnClickListener;
    private CharSequence textBefore;

    public TimeButton(Context context) {
        super(context);
        // Registers this object as the real click listener. The setOnClickListener override below
        // stores the caller's listener instead, so onClick can run both.
        super.setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
        // The text is saved before the countdown overwrites it. Disabling the button blocks taps
        // until onFinish, so only one countdown starts per tap cycle.
        textBefore = getText();
        setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive about once a second. Integer division truncates, so 59500 ms shows
                // 59.
                setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(textBefore);
            }
        }.start();
    }
}
