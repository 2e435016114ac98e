/*
 * A response holder extending BaseData; the nested DataBean and Ext have getters only. Unset ints
 * read as 0 and ext as null, so ext must be checked before reading money.
 */
package com.zennolio.logreport;

import com.zennolio.gamesdk.net.model.BaseData;

/**
 * 上报控制：data.report 非 0 时上报，is_report_reg 为 1 时登录也报注册，ext.money 为要报的金额
 */
public class ReportContrlBean extends BaseData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int report;
        private int is_report_reg;
        private Ext ext;

        public int getReport() {
            return report;
        }

        public int getIs_report_reg() {
            return is_report_reg;
        }

        public Ext getExt() {
            return ext;
        }
    }

    public static class Ext {
        private String money;

        public String getMoney() {
            return money;
        }
    }
}
