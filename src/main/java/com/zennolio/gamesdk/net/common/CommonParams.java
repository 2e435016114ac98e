/*
 * Shares one mutable channel string across the process through an eagerly created singleton that
 * getInstance returns.
 */
package com.zennolio.gamesdk.net.common;

public class CommonParams {

    private static final CommonParams instance = new CommonParams();

    public String channel;

    public static CommonParams getInstance() {
        return instance;
    }
}
