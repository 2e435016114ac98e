/*
 * Hosts the H5 game inside a web view and drives it from the platform SDK's callbacks. onCreate
 * builds the layout, then starts the SDK. Initialization triggers an automatic login, and a
 * successful login builds the game URL and loads it. A ready page covers the web view until the
 * page signals through its callback. A logout puts the ready page back and starts a new login. The
 * back key hands exit to the SDK, whose exit callback shows a confirmation dialog. The two flags
 * loggedIn and sdkReady are shared by the ready-page tap handler and the SDK callbacks. Every
 * lifecycle method also forwards to XxAPI.
 */
package com.zennolio.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.zennolio.game.sdk.SdkInitializer;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.XxExitListener;
import com.zennolio.gamesdk.dialog.ExitDialog;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.RootDetector;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.webview.api.PageCallback;
import com.zennolio.gamesdk.webview.api.WebViewHost;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.config.WebViewConfig;
import com.zennolio.x5webview.GameUrlBuilder;
import com.zennolio.x5webview.H5CacheWebview;
import com.zennolio.x5webview.H5X5CacheWebview;

public class XinxinH5GameActivity extends XinxinH5BaseActivity{
    /**
     * Set true only on a successful login and false after a logout with code 8. Together with
     * sdkReady it decides whether tapping the ready page retries login.
     */
    private boolean loggedIn = false;
    private WebViewHost gameWebView;
    private FrameLayout readyPage;
    /**
     * Set in onInitResult for any result code. Until then, a tap on the ready page only shows a
     * toast.
     */
    private boolean sdkReady = false;
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // requestWindowFeature throws if called after setContentView, so this runs before
        // initWebView sets the layout. The try keeps a failure from aborting onCreate.
        if(RootDetector.detect(this)){
            try{
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        // Must run first: readyPage and gameWebView are looked up in the layout it sets, and
        // gameWebView is used just below.
        initWebView();
        SdkInitializer.init(this,"");
        // The id is resolved by name at runtime, so both layouts chosen in initWebView must
        // contain a view with this name.
        readyPage = (FrameLayout) findViewById(XxUtils.addRInfo(this,"id","xx_homepage_readypage"));
        readyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries login only when the SDK is ready and no user is logged in. In every
                // other case, including when already logged in, it shows the please-wait toast.
                if(!loggedIn && sdkReady){
                    XxAPI.getInstance().login(XinxinH5GameActivity.this);
                } else {
                    ToastUtil.show(XinxinH5GameActivity.this,"正在初始化，请稍后");
                }
            }
        });
        // The web view decides when to fire this. Until then the ready page stays visible over it.
        gameWebView.setCallback(new PageCallback() {
            @Override
            public void onCall() {
                gameWebView.setVisibility(View.VISIBLE);
                readyPage.setVisibility(View.GONE);
            }
        });
        // Runs after both views are assigned, because its callbacks use gameWebView and readyPage.
        initSdk(savedInstanceState);
    }

    private void initSdk(Bundle savedInstanceState) {
        XxAPI.getInstance().initSDK(this, savedInstanceState, new XxSDKCallBack() {
            @Override
            public void onInitResult(int code) {
                // Login starts automatically as soon as init reports back, without waiting for a
                // tap.
                sdkReady = true;
                XxAPI.getInstance().login(XinxinH5GameActivity.this);
            }

            @Override
            public void onLoginResult(XxUser xxUser, boolean success) {
                // On success, the URL built from the user is loaded and crash reports are tagged
                // with the user id; the string concatenation turns a numeric id into text.
                if(success){
                    String url = GameUrlBuilder.buildGameUrl(xxUser);
                    gameWebView.loadGameUrl(url);
                    loggedIn = true;
                    CrashReport.setUserId(xxUser.getUserID()+"");
                } else{
                    // loggedIn stays false, so the next tap on the ready page starts another
                    // login.
                    Toast.makeText(XinxinH5GameActivity.this,"登录失败，请点击再次登陆",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLogoutResult(int code) {
                // 8: logout succeeded
                if(code==8){
                    // Pauses the game and puts the ready page back in front, then immediately
                    // starts a new login. Other logout codes leave the screen unchanged.
                    gameWebView.pauseView();
                    readyPage.setVisibility(View.VISIBLE);
                    XxAPI.getInstance().login(XinxinH5GameActivity.this);
                    loggedIn = false;
                }
            }

            @Override
            public void onPayResult(int code) {
                // Only codes 33, 10 and 11 produce a toast: cancelled, succeeded and failed
                // respectively. Any other code is silent.
                switch(code){
                    case 33:
                        ToastUtil.show(XinxinH5GameActivity.this,"支付取消");
                        break;
                    case 10:
                        ToastUtil.show(XinxinH5GameActivity.this,"支付成功");
                        break;
                    case 11:
                        ToastUtil.show(XinxinH5GameActivity.this,"支付失败");
                        break;
                }
            }

            @Override
            public void onExitResult(boolean exit) {
                // Event 630 is sent on every exit callback before a dialog is chosen. The exit
                // flag is not consulted, so a dialog is always shown.
                LogReportUtils.getInstance().sendEvent("630");
                // These four ui styles get the SDK's ExitDialog; any other value, including an
                // unknown one, falls to the AlertDialog branch.
                switch(GlobalState.uiStyle){
                    case "ui_sanguo":
                    case "ui_maoxian":
                    case "ui_mori":
                    case "ui_gaoda":
                        new ExitDialog(new XxExitListener() {
                            @Override
                            public void exitSuccess(int code) {
                                LogReportUtils.getInstance().sendEvent("660");
                                // System.exit ends the process right away, so the activity's
                                // onDestroy may never run. The SDK teardown is therefore called
                                // explicitly before finishing.
                                XxAPI.getInstance().onDestroy();
                                XinxinH5GameActivity.this.finish();
                                System.exit(0);
                            }
                        }).show(getFragmentManager(), "exitdialog");
                        break;
                    default:
                        // Cancelable, so dismissing it with back or an outside tap closes it
                        // without sending any event.
                        AlertDialog.Builder builder=new AlertDialog.Builder(XinxinH5GameActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("退出游戏?");
                        builder.setCancelable(true);
                        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // Only records event 650; the dialog closes itself after a button
                                // press.
                                LogReportUtils.getInstance().sendEvent("650");
                            }
                        });
                        builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                LogReportUtils.getInstance().sendEvent("660");
                                XxAPI.getInstance().onDestroy();
                                XinxinH5GameActivity.this.finish();
                                System.exit(0);
                            }
                        });
                builder.show();
                }
                // show does not block, so event 640 is sent as soon as the dialog appears, before
                // the user chooses.
                LogReportUtils.getInstance().sendEvent("640");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the activity is not closed directly. The SDK's exit call
        // leads back to onExitResult above.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            XxAPI.getInstance().exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onBackPressed() {
        // 与返回键一样交给 SDK 的退出提示，不先结束 Activity
        XxAPI.getInstance().exit(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XxAPI.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("xinxin",this + "onPause");
        XxAPI.getInstance().onPause();
        // Guarded so a failed lookup in initWebView does not crash the pause path.
        if(gameWebView != null){
            gameWebView.pauseView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("xinxin",this + ":onResume");
        XxAPI.getInstance().onResume();
        if(gameWebView != null){
            gameWebView.resumeView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XxAPI.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is released before the SDK is torn down.
        gameWebView.onHostDestroy();
        XxAPI.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XxAPI.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig. An
        // orientation that is neither landscape nor portrait leaves both backgrounds unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("xinxin","ORIENTATION_LANDSCAPE");
            readyPage.setBackgroundResource(XxUtils.addRInfo(this,"drawable","h5background_land"));
            gameWebView.setBackgroundResource(XxUtils.addRInfo(this,"drawable","h5background_land"));
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.i("xinxin","ORIENTATION_PORTRAIT");
            readyPage.setBackgroundResource(XxUtils.addRInfo(this,"drawable","h5background"));
            gameWebView.setBackgroundResource(XxUtils.addRInfo(this,"drawable","h5background"));
        }
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XxAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XxAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XxAPI.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XxAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    private void  initWebView(){
        // The layout and the concrete view class are chosen together. Both classes are assigned to
        // the WebViewHost field, so the rest of the activity works the same with either one.
        if(WebViewConfig.useX5(this)){
            setContentView(XxUtils.addRInfo(this, "layout", "game_x5_cache"));
            gameWebView = (H5X5CacheWebview) findViewById(XxUtils.addRInfo(this,"id","xx_game_webview"));
        } else{
            setContentView(XxUtils.addRInfo(this, "layout", "game_cache"));
            gameWebView= (H5CacheWebview) findViewById(XxUtils.addRInfo(this,"id","xx_game_webview"));
        }
    }
}
