/*
 * A RadioButton that adds only the two-argument constructor, so it is built from layout XML.
 */
package com.zennolio.slg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 标签页按钮，选中时的下划线由布局里的背景 selector 画出
 */
public class UnderLineRadioBtn extends RadioButton {

    public UnderLineRadioBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
