/*
 * Holds the game's listeners in static fields and reads SDK settings from a properties asset. The
 * shown callers null-check the listeners, except mChargingResult, which the pay call sets before
 * use.
 */
package brasaria.android.pay;

import java.io.InputStream;
import java.util.Properties;

import brasaria.tools.android.logs.Logs;

/**
 * The game's listeners and the SDK settings (assets/brasaria.properties).
 */
public class Brasaria_Statics {
    public static AccountBindListener mAccountBindListener;
    public static ChargingResult mChargingResult;
    public static SpreadsCallBack mSpreadsCallBack;

    private static Properties cfg;

    public interface AccountBindListener {
        void Brasaria_AccountBindSuccess(String token, String userInfo);

        void Brasaria_AccountBindCancel();

        void Brasaria_AccountBindFail(int code);
    }

    public interface ChargingResult {
        void Brasaria_PaymentSuccess(String propId, String purchaseInfo);

        void Brasaria_PaymentFail(int code, String msg, String orderId, String propId);
    }

    public interface SpreadsCallBack {
        void Brasaria_Spreads(String type, String value);
    }

    public static boolean IsNull(String str) {
        // Only null and "" count as empty; " " does not.
        return str == null || str.length() == 0;
    }

    /**
     * The settings file is read once; a missing key gives "".
     */
    public static synchronized String get_cfg_value(String key) {
        // The asset is cached only after a successful load, so a failed open returns "" and the
        // next call tries again.
        if (cfg == null) {
            Properties properties = new Properties();
            // Needs the model's activity to be set first.
            try (InputStream in = Brasaria_Entry_Model.mActivity.getAssets().open("brasaria.properties")) {
                properties.load(in);
                cfg = properties;
            } catch (Exception e) {
                Logs.e("info", "get_cfg_value " + e);
                return "";
            }
        }
        return cfg.getProperty(key, "");
    }
}
