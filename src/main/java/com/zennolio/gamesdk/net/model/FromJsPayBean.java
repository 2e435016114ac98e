package com.zennolio.gamesdk.net.model;

/**
 * The fields are private and have no accessors, so only reflection reaches them.
 */
public class FromJsPayBean {
    private String prdtN;
    private String prdtD;
    private String oiM;
    private String prdti;
    private String ext;
    private String srvri;
    private String srvrN;
    private String rli;
    private String rlN;

}
