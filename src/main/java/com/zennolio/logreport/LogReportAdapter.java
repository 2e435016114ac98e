/*
 * add registers the report through AbstractReportSDK's addReporter.
 */
package com.zennolio.logreport;

import com.zennolio.logreport.impl.AbstractReportSDK;

/**
 * 把每个上报回调按添加顺序转给所有上报实现
 */
public class LogReportAdapter extends AbstractReportSDK {

    public void add(IReport report) {
        addReporter(report);
    }
}
