package com.jalrevan.app.model;

/**
 * Reply of a call that returns no data: code 1 means success.
 */
public class BaseBean {

    private int code;

    public int getCode() {
        return code;
    }
}
