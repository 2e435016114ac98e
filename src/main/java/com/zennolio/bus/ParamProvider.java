/*
 * Supplies the shared key/value pairs that ReportManager copies first into every request body.
 */
package com.zennolio.bus;

import java.util.HashMap;

/**
 * 每次上报都带上的公共参数
 */
public interface ParamProvider {
    HashMap<String, String> getParams();
}
