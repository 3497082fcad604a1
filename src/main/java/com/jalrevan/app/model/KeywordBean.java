package com.jalrevan.app.model;

/**
 * One hot search keyword.
 */
public class KeywordBean {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
