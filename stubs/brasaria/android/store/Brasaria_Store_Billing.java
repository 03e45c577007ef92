package brasaria.android.store;

import brasaria.tools.android.logs.Logs;

/**
 * Stand-in for the store's billing: no store here, so every purchase answers unpaid (code 1,
 * cancelled). Only a test's own call may set paid, which answers 0.
 */
public class Brasaria_Store_Billing {
    public static boolean paid = false;

    public static int purchase(String propId, String chargeCash, String currencyType) {
        Logs.i("Store", "purchase " + propId + " " + chargeCash + " " + currencyType + (paid ? " paid" : " unpaid"));
        return paid ? 0 : 1;
    }
}
