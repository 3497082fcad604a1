package com.jalrevan.app;

/**
 * Written by hand as the data binding build generates it: the ids of the binding variables that
 * the layouts declare.
 */
public class BR {
    public static final int _all = 0;
    public static final int bean = 1;
    public static final int num = 2;
}
