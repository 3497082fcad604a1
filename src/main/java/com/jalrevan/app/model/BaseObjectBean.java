package com.jalrevan.app.model;

/**
 * Reply envelope {"code":..,"data":..}: code 1 means success, data holds the payload.
 */
public class BaseObjectBean<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
