package brasaria.android.pay;

import android.app.Activity;
import android.provider.Settings;

import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.android.store.Brasaria_Store_Billing;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's entry for the game. Its callbacks are the Brasaria_Entry$N classes; they reach the
 * private steps through the access$N methods.
 */
public class Brasaria_Entry {
    private static Brasaria_Entry instance;
    private boolean consentSettled = false;

    /**
     * Every call replaces the model's activity.
     */
    public static synchronized Brasaria_Entry getInstance(Activity activity) {
        Brasaria_Entry_Model.mActivity = activity;
        if (instance == null) {
            instance = new Brasaria_Entry();
        }
        return instance;
    }

    static void access$200(Brasaria_Entry entry) {
        entry.sendInitRequest();
    }

    static void access$700(Brasaria_Entry entry, String propId, String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String roleId, String serverId, String ExtendParams, String purchaseInfo, Brasaria_Statics.ChargingResult callBack) {
        entry.pay(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl, roleId, serverId, ExtendParams, purchaseInfo, callBack);
    }

    static void access$1000(Brasaria_Entry entry, int flag) {
        entry.initFinished(flag);
    }

    static void access$1100(Brasaria_Entry entry) {
        entry.settleConsent();
    }

    public String getOpId() {
        return Brasaria_Statics.get_cfg_value("opId");
    }

    public String getLocaleId() {
        return Brasaria_Statics.get_cfg_value("localeId");
    }

    public String getDeviceGroupId() {
        return Brasaria_Statics.get_cfg_value("deviceGroupId");
    }

    public String getChannelId() {
        return Brasaria_Statics.get_cfg_value("channelId");
    }

    public String getServiceId() {
        return Brasaria_Statics.get_cfg_value("serviceId");
    }

    public String Brasaria_Channel_Spreads(String type) {
        return Brasaria_Channel_Spreads(type, "");
    }

    public String Brasaria_Channel_Spreads(String type, String value) {
        return Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads(type, value);
    }

    public void Brasaria_Init() {
        sendInitRequest();
    }

    /**
     * Waits 5 seconds for the init data before the login goes on.
     */
    public void Brasaria_Login() {
        Brasaria_Init_Data.getInstance().startTimer5S(new Brasaria_Entry$4(this));
    }

    public void Brasaria_Pay(String propId, String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String ExtendParams, String purchaseInfo, Brasaria_Statics.ChargingResult callBack) {
        Brasaria_Statics.mChargingResult = callBack;
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Brasaria_Entry$11(this, propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl, ExtendParams, purchaseInfo, callBack));
    }

    public void Brasaria_UserCenter() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Brasaria_Entry$16(this));
    }

    public void initThirdChannel() {
        Brasaria_Analytics_Channels_Manage.getInstance().init(Brasaria_Entry_Model.mActivity);
    }

    /**
     * The device's ANDROID_ID goes into the user info only once the player's consent is settled.
     */
    public void setSensitivePhoneInfo() {
        if (!consentSettled) {
            return;
        }
        String androidId = Settings.Secure.getString(Brasaria_Entry_Model.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Brasaria_Entry_Model.getInstance().userInfo.setAndroidId(androidId);
        Logs.i("info", "setSensitivePhoneInfo " + Brasaria_Entry_Model.getInstance().userInfo);
    }

    private void sendInitRequest() {
        Brasaria_Init_Data.getInstance().initRequest(new Brasaria_Entry$18(this));
    }

    private void settleConsent() {
        consentSettled = true;
    }

    private void initFinished(int flag) {
        if (Brasaria_Statics.mSpreadsCallBack != null) {
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("InitFinished", String.valueOf(flag));
        }
    }

    /**
     * The store answers 0 when paid, else its failure code, which goes to the game with the propId.
     */
    private void pay(String propId, String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String roleId, String serverId, String ExtendParams, String purchaseInfo, Brasaria_Statics.ChargingResult callBack) {
        Logs.i("info", "Brasaria_Pay " + propId + " " + propName + " x" + propCount);
        int code = Brasaria_Store_Billing.purchase(propId, chargeCash, currencyType);
        if (code == 0) {
            callBack.Brasaria_PaymentSuccess(propId, purchaseInfo);
        } else {
            callBack.Brasaria_PaymentFail(code, "", "", propId);
        }
    }
}
