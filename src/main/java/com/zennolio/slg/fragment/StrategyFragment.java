/*
 * Shows the same article list with article type "3" instead of "1".
 */
package com.zennolio.slg.fragment;

/**
 * 攻略列表（新闻公告的第三个标签，文章类型 3），列表、分页刷新和加载更多同 NoticeFragment
 */
public class StrategyFragment extends NoticeFragment {

    @Override
    protected String getArticleType() {
        return "3";
    }
}
