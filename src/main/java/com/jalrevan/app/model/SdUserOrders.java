package com.jalrevan.app.model;

import java.util.List;

/**
 * A page of the user's orders (bought albums).
 */
public class SdUserOrders {

    private SdGoodPage page;
    private List<SdUserOrder> sdUserOrder;

    public SdGoodPage getPage() {
        return page;
    }

    public List<SdUserOrder> getSdUserOrder() {
        return sdUserOrder;
    }
}
