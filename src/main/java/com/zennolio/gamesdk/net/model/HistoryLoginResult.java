package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * The fields are private and have no accessors, so only reflection reaches them.
 */
public class HistoryLoginResult {
    private String source;
    private int ret;
    private List<LoginInfo> data;
}
