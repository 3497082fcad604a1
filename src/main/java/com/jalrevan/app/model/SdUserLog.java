package com.jalrevan.app.model;

/**
 * One account log entry (a recharge or a purchase): text, amount and time.
 */
public class SdUserLog {

    private String logContent;
    private double lockMoney;
    private String logTimeFormat;

    public String getLogContent() {
        return logContent;
    }

    public double getLockMoney() {
        return lockMoney;
    }

    public String getLogTimeFormat() {
        return logTimeFormat;
    }
}
