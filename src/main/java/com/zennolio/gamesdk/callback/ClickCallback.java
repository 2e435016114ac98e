/*
 * Receives the left and right button clicks of a prompt dialog.
 */
package com.zennolio.gamesdk.callback;

/**
 * 提示框左右按钮
 */
public interface ClickCallback {
    void onLeftClick();

    void onRightClick();
}
