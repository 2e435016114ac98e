/*
 * Called from the exit confirmation dialog with a result code.
 */
package com.zennolio.gamesdk.callback;

/**
 * 退出确认框
 */
public interface XxExitListener {
    void exitSuccess(int code);
}
