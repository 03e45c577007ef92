package brasaria.android.analytics;

import android.app.Activity;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

/**
 * Stand-in for the Brasaria SDK's ad and analytics channels: each event is logged, not sent.
 * getAppsFlyerID and getAdvertisingIdInfo answer one id per install, other events "".
 */
public class Brasaria_Analytics_Channels_Manage {
    private static final Brasaria_Analytics_Channels_Manage instance = new Brasaria_Analytics_Channels_Manage();

    public static Brasaria_Analytics_Channels_Manage getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        Logs.i("Analytics", "init channels");
    }

    public String Channel_Spreads(String type, String value) {
        Logs.i("Analytics", "Channel_Spreads " + type + " " + value);
        if ("getAppsFlyerID".equals(type) || "getAdvertisingIdInfo".equals(type)) {
            return Brasaria_AdvertisingIdClient.installId(Brasaria_Entry_Model.mActivity, type);
        }
        return "";
    }
}
