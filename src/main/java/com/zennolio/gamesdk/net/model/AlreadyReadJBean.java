/*
 * JSON holder whose single field, ret, is read only by toString.
 */
package com.zennolio.gamesdk.net.model;

/**
 * Json 实体
 */
public class AlreadyReadJBean {
    private int ret;

    @Override
    public String toString() {
        return "AlreadyReadJBean [ret=" + ret + "]";
    }

}
