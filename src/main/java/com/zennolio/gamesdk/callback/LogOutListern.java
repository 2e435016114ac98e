/*
 * Fired when the user logs out from the user center.
 */
package com.zennolio.gamesdk.callback;

/**
 * 用户中心注销
 */
public interface LogOutListern {
    void logOut();
}
