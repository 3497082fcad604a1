package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of getSearchKeyword: the hot search keywords.
 */
public class BaseKeywordBean {

    private List<KeywordBean> data;

    public List<KeywordBean> getData() {
        return data;
    }
}
