/*
 * Returns installId(activity, "service_code") whatever param is.
 */
package brasaria.android.servicecode.entry;

import android.app.Activity;

import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

/**
 * Stand-in for the Brasaria SDK's service-code module: one service code per install.
 */
public class Brasaria_ServiceCode_Entry {
    private final Activity activity;

    private Brasaria_ServiceCode_Entry(Activity activity) {
        this.activity = activity;
    }

    public static Brasaria_ServiceCode_Entry getInstance(Activity activity) {
        return new Brasaria_ServiceCode_Entry(activity);
    }

    public String Brasaria_getServiceCode(String param) {
        return Brasaria_AdvertisingIdClient.installId(activity, "service_code");
    }
}
