/*
 * Stand-in for the ByteDance AppLog SDK (ad attribution): the log sink set on InitConfig.
 */
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable t);
}
