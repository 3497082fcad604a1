package com.jalrevan.app.model;

/**
 * Payload of getUserAccount: the balance, already formatted as text.
 */
public class SdUserWallet {

    private String lockMoney;

    public String getLockMoney() {
        return lockMoney;
    }
}
