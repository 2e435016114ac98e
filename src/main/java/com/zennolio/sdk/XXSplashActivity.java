/*
 * Shows a splash layout and fades its image from fully transparent to opaque over two seconds;
 * when the fade ends it starts the game activity and finishes itself. The layout and view ids are
 * looked up by name at runtime, not through generated resource constants.
 */
package com.zennolio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class XXSplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("xinxin_splash", "layout", getPackageName()));
        startSplashAnimation();
    }

    private void startSplashAnimation(){
        // With a repeat count of 0 the animation plays once, so the reverse mode never applies and
        // onAnimationEnd fires after the 2000 ms fade.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        //设置动画重复模式：反转
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        //设置动画循环次数
        alphaAnimation.setRepeatCount(0);
        //设置动画持续时间
        alphaAnimation.setDuration(2000);
        ImageView img = findViewById(getResources().getIdentifier("tw_img_splash", "id", getPackageName()));
        img.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                launchGame();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * The target activity is loaded by class name through reflection; if that fails the exception
     * is printed and the splash stays open without finishing.
     */
    private void launchGame(){
        try {
            Class mClass = Class.forName("com.zennolio.mobile.activity.XinxinH5InitActivity");
            startActivity(new Intent(this, mClass));
            // finish() removes the splash from the back stack, so Back from the game does not
            // return to it.
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
