/*
 * One page of articles under data, where list holds the entries of this page and total the overall
 * count, so total can exceed the list size.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * 文章列表的一页，total 为文章总数
 */
public class NewsFragmentJBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NewsDatas> list;
        private int total;

        public List<NewsDatas> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }
}
