/*
 * Drives a verification-code button's countdown: each tick disables the TextView and shows the
 * remaining whole seconds, and on finish it re-enables it, restores the given text resource and
 * colors it codeBlue. The activity is held only to resolve that color.
 */
package com.soltavio.auth.qihoo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 获取验证码倒计时
 */
public class CodeCountDownTimer extends CountDownTimer {

    private TextView textView;
    private int finishTextColor; //倒计时完成后 textView的颜色
    private int finishTextRes; //倒计时完成后 textView的文本
    private int tickTextColor; //每秒中倒计时时 textView的颜色
    private Activity activity;

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, final TextView textView, int finishTextRes, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.finishTextRes = finishTextRes;
        this.activity = activity;
    }

    public void onFinish() {
        if (finishTextColor > 0) {
            textView.setTextColor(finishTextColor);
        }
        textView.setText(finishTextRes);
        textView.setEnabled(true);
        textView.setTextColor(ContextCompat.getColor(this.activity, R.color.codeBlue));
    }

    @SuppressLint("ResourceAsColor")
    public void onTick(long millisUntilFinished) {
        if (tickTextColor > 0) {
            textView.setTextColor(tickTextColor);
        }
        textView.setEnabled(false);
        // Integer division drops the fraction, so 119400 ms left shows "119秒".
        textView.setText(millisUntilFinished / 1000 + "秒");
    }
}
