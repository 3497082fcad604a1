package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of getUserIncome: total income, income of the week and of the month, and the income log.
 */
public class SdUserEarn {

    private double money;
    private String incomeByWeek;
    private String incomeByMonth;
    private SdGoodPage page;
    private List<SdUserLog> sdUserLog;

    public double getMoney() {
        return money;
    }

    public String getIncomeByWeek() {
        return incomeByWeek;
    }

    public String getIncomeByMonth() {
        return incomeByMonth;
    }

    public SdGoodPage getPage() {
        return page;
    }

    public List<SdUserLog> getSdUserLog() {
        return sdUserLog;
    }
}
