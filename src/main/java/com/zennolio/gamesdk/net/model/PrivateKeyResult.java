/*
 * Holds two key strings and a ret code, with no methods to read them.
 */
package com.zennolio.gamesdk.net.model;

public class PrivateKeyResult {
    private String pri_k;
    private String pri_k2;
    private int ret;
}
