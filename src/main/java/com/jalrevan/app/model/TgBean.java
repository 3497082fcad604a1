package com.jalrevan.app.model;

/**
 * A promotion record: who (user_name, mobile) spent how much (lock_money) and when (create_time).
 */
public class TgBean {

    public String lock_money;

    public String create_time;

    public String mobile;

    public String user_name;
}
