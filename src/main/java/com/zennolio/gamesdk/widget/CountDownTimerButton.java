/*
 * A TextView that, on startCountDown, disables itself, shows the whole seconds left on each tick,
 * and restores its saved text and enabled state when the timer ends. start is an alias.
 */
package com.zennolio.gamesdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮：60 秒倒计时，计时中不可点
 */
public class CountDownTimerButton extends TextView {

    private CharSequence normalText;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown() {
        // The current label is saved for onFinish to restore. Each call starts a separate timer.
        normalText = getText();
        setEnabled(false);
        new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label never reaches 0s early: 59,400 ms left gives (59,400 +
                // 999) / 1000 = 60.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(normalText);
                setEnabled(true);
            }
        }.start();
    }

    public void start() {
        startCountDown();
    }
}
