/*
 * Stand-in for the payment service (WeChat Pay / the app store's billing), which is not rebuilt here.
 * It takes no payment and pays nothing out: every purchase, recharge and withdrawal answers unpaid.
 */
package com.jalrevan.billing;

import android.content.Context;

public class Billing {

    public interface Listener {
        void onResult(boolean paid, String message);
    }

    public interface Service {
        void pay(Context context, String order, double amount, Listener listener);
    }

    /** The service the screens pay through. */
    public static Service service = new Service() {
        @Override
        public void pay(Context context, String order, double amount, Listener listener) {
            listener.onResult(false, "支付服务不可用，未付款");
        }
    };
}
