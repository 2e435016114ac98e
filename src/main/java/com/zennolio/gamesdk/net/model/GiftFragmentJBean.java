/*
 * Wraps the gift list; getData() is null when the reply carries no data array.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * 礼包列表
 */
public class GiftFragmentJBean {
    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }
}
