/*
 * Base activity that plays a sequence of splash images named in an asset file and then calls the
 * subclass's onSplashFinish hook. A subclass calls startSplash, which reads the asset, makes the
 * window fullscreen, calls onSplashBefore and shows the first image. Each image then schedules the
 * next one after three seconds until the list runs out. The delayed callbacks share splashes and
 * splashIndex with startSplash.
 */
package com.milero.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class YPActivity extends Activity {

    protected List<String> splashes;
    private ImageView imageView;
    private int splashIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Because it requests the no-title window feature, this must run before any content view is
     * set; onCreate does not call it.
     */
    protected void startSplash(Bundle savedInstanceState){
        splashes = new ArrayList<String>();
        String splashStr = getFromAssets(SPLASH_CONFIG_FILENAME);
        if(!TextUtils.isEmpty(splashStr)){
            // Asset text "logo:intro" becomes the drawable names logo and intro. With no asset or
            // empty text the list stays empty and onSplashFinish runs at once.
            String[] data = splashStr.split(":");
            splashes.addAll(Arrays.asList(data));
        }

        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        onSplashBefore(this, savedInstanceState);

        if(splashes.size() > 0){
            // Layout and view ids are resolved by name at run time, so the app must ship a
            // yp_splash layout containing an iv_splash ImageView.
            setContentView(getResources().getIdentifier("yp_splash", "layout", getPackageName()));
            imageView = (ImageView) findViewById(getResources().getIdentifier("iv_splash", "id", getPackageName()));
            showSplashImage(splashes.get(splashIndex));
        }
        else
        {
            onSplashFinish();
        }
    }

    private void showSplashImage(String image) {
        Log.e("yp", "show splash message : "+image);
        imageView.setImageBitmap(BitmapFactory
                .decodeResource(getResources(),
                        getResources().getIdentifier(image, "drawable",
                                getPackageName())));
        // 渐变展示启动屏
        AnimationSet set = new AnimationSet(false);
        // The two animations run together: alpha fades from 0.2 to full over the first second, and
        // the constant 1.0 alpha stretches the set to two seconds.
        Animation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        Animation animation2 = new AlphaAnimation(1.0f, 1.0f);
        animation2.setDuration(2000);
        set.addAnimation(animation);
        set.addAnimation(animation2);
        imageView.startAnimation(set);

        // 延时后展示下一张闪屏，全部展示完则结束
        splashIndex++;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(splashes.size() > splashIndex){
                    String nextSplash = splashes.get(splashIndex);
                    if(!TextUtils.isEmpty(nextSplash)){
                        showSplashImage(nextSplash);
                    }
                }else{
                    onSplashFinish();
                }
            }
        }, 3000);
    }

    public String getFromAssets(String fileName) {
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(getResources()
                .getAssets().open(fileName)))) {
            String line = "";
            String Result = "";
            // Lines are joined without separators, so "a:b" and "c" on two lines read as "a:bc".
            while ((line = bufReader.readLine()) != null)
                Result += line;

            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /***
     * 显示闪屏前的处理
     *
     * @param context
     * @param savedInstanceState
     */
    protected abstract void onSplashBefore(Context context, Bundle savedInstanceState);

    /***
     * 显示完闪屏后的处理
     */
    protected abstract void onSplashFinish();

    public static final String SPLASH_CONFIG_FILENAME="splash_yp";


}
