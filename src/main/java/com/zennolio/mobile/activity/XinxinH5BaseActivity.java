package com.zennolio.mobile.activity;

import android.app.Activity;

/**
 * 游戏壳的基础Activity（全屏由清单里的主题设置）
 */
public class XinxinH5BaseActivity extends Activity {
}
