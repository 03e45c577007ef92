/*
 * Connects a game to the SDK's init, privacy consent, account binding, analytics and store
 * purchase steps through one shared instance. getInstance records the game's activity in
 * Brasaria_Entry_Model, and every later step uses it to reach the UI thread, the content resolver
 * and the model's init data and user info. A successful or failed init request opens the privacy
 * page, and accepting it settles consent, starts the analytics channels and reports spreads to the
 * game's callback. Brasaria_Pay and Brasaria_UserCenter first make a user without a token bind an
 * account, and Brasaria_Login reads the device id only once consent is settled.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.provider.Settings;

import brasaria.android.account.TW.Brasaria_Account_TW_Account;
import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.android.store.Brasaria_Store_Billing;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's entry for the game.
 */
public class Brasaria_Entry {
    /**
     * Created lazily by getInstance under the class lock, so there is one instance per process and
     * consentSettled is shared by every caller.
     */
    private static Brasaria_Entry instance;
    /**
     * Set only by settleConsent and never cleared; while it is false setSensitivePhoneInfo does
     * nothing, so a login that finishes before consent is settled stores no ANDROID_ID.
     */
    private boolean consentSettled = false;

    /**
     * Every call replaces the model's activity.
     */
    public static synchronized Brasaria_Entry getInstance(Activity activity) {
        // The callbacks below read mActivity when they run, not when they are created, so an
        // activity passed here after a request was sent is the one they post to.
        Brasaria_Entry_Model.mActivity = activity;
        if (instance == null) {
            instance = new Brasaria_Entry();
        }
        return instance;
    }

    public String getOpId() {
        // Each of these getters reads one key of the SDK config by name, so the key strings must
        // match the config's entries exactly.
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
        // The one-argument form sends an empty string as the value, so
        // Brasaria_Channel_Spreads("x") acts like Brasaria_Channel_Spreads("x", "").
        return Brasaria_Channel_Spreads(type, "");
    }

    public String Brasaria_Channel_Spreads(String type, String value) {
        // Returns the channel manager's answer unchanged, so the same call serves both to report
        // an event and to read a value back.
        return Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads(type, value);
    }

    public void Brasaria_Init() {
        // Each call sends a fresh request, and its callbacks can open the privacy page and report
        // InitFinished again.
        sendInitRequest();
    }

    /**
     * Waits 5 seconds for the init data before the login goes on.
     */
    public void Brasaria_Login() {
        Brasaria_Init_Data.getInstance().startTimer5S(new Brasaria_Init_Data.Timer5S_callback() {
            @Override
            public void finishedTime5S() {
                // The body is posted to the UI thread of the activity that getInstance stored
                // last.
                Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When netInitData already holds a user URL, the timer is cancelled and no
                        // stored init data is read.
                        if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
                            Brasaria_Init_Data.getInstance().cancelTimer5S();
                        } else {
                            Brasaria_Init_Data.getInstance().cancelTimer5S();
                            String initDataInfo = Brasaria_Init_Data.getInstance().GetInitDataInfo();
                            Logs.i("info", "Brasaria_Login initDataInfo =" + initDataInfo);
                            // Empty stored data sends the init request again. Otherwise the data is parsed only if
                            // the user URL is still empty.
                            if (Brasaria_Statics.IsNull(initDataInfo)) {
                                sendInitRequest();
                            } else if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
                                Brasaria_Entry_Model.getInstance().parseNetInitData(initDataInfo);
                            }
                        }
                        Logs.i("info", "Brasaria_Login finishedTime5S");
                        // Runs on every path after the timer, but it writes the ANDROID_ID only if
                        // an earlier init callback settled consent; nothing retries it later.
                        setSensitivePhoneInfo();
                    }
                });
            }
        });
    }

    public void Brasaria_Pay(String propId, String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String ExtendParams, String purchaseInfo, Brasaria_Statics.ChargingResult callBack) {
        // Kept in Brasaria_Statics so the bind-failure path below can report through it; a later
        // Brasaria_Pay replaces it.
        Brasaria_Statics.mChargingResult = callBack;
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            /**
             * A user without a token binds an account first; the purchase goes on only once bound.
             */
            @Override
            public void run() {
                if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())) {
                    new Brasaria_Account_TW_BingDialog(Brasaria_Entry_Model.mActivity, new Brasaria_Account_TW_BingDialog.Binding_callback() {
                        @Override
                        public void callback(int flag) {
                            // Flag 3 is the bound result: the purchase goes on with the same
                            // arguments, and the bind listener gets the new token and the user
                            // info text.
                            if (flag == 3) {
                                Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pay(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl, null, null, ExtendParams, purchaseInfo, callBack);
                                    }
                                });
                                if (Brasaria_Statics.mAccountBindListener != null) {
                                    Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), Brasaria_Entry_Model.getInstance().userInfo.toString());
                                }
                            } else {
                                // Flag 1 counts as a cancel, and any other flag but 3 as a
                                // failure; for example, flag 2 gives BindFail(0) and then
                                // PaymentFail(103, "", "", propId).
                                if (flag == 1) {
                                    if (Brasaria_Statics.mAccountBindListener != null) {
                                        Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindCancel();
                                    }
                                } else if (Brasaria_Statics.mAccountBindListener != null) {
                                    Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
                                }
                                // Reads the static callback rather than callBack, so the 103 code
                                // reaches whichever callback the latest Brasaria_Pay stored.
                                Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(103, "", "", propId);
                            }
                        }
                    }).show();
                } else {
                    // This code already runs on the UI thread, and Activity.runOnUiThread then
                    // runs the action at once, so the purchase starts within this call.
                    Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pay(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl, null, null, ExtendParams, purchaseInfo, callBack);
                        }
                    });
                }
            }
        });
    }

    public void Brasaria_UserCenter() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            /**
             * A user without a token binds an account first.
             */
            @Override
            public void run() {
                if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())) {
                    new Brasaria_Account_TW_BingDialog(Brasaria_Entry_Model.mActivity, new Brasaria_Account_TW_BingDialog.Binding_callback() {
                        @Override
                        public void callback(int flag) {
                            // Only flag 3 opens the user center; unlike the payment path, a cancel
                            // (flag 1) is not told apart and also reaches BindFail(0).
                            if (3 == flag) {
                                Brasaria_Account_TW_Account.UserCenter();
                                if (Brasaria_Statics.mAccountBindListener != null) {
                                    Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), Brasaria_Entry_Model.getInstance().userInfo.toString());
                                }
                            } else if (Brasaria_Statics.mAccountBindListener != null) {
                                Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
                            }
                        }
                    }).show();
                } else {
                    Brasaria_Account_TW_Account.UserCenter();
                }
            }
        });
    }

    public void initThirdChannel() {
        // The init paths call this only after settleConsent, so channels they start never run
        // before consent is settled.
        Brasaria_Analytics_Channels_Manage.getInstance().init(Brasaria_Entry_Model.mActivity);
    }

    /**
     * The device's ANDROID_ID goes into the user info only once the player's consent is settled.
     */
    public void setSensitivePhoneInfo() {
        if (!consentSettled) {
            return;
        }
        // The id is read through the activity's content resolver, so getInstance must have set
        // mActivity first.
        String androidId = Settings.Secure.getString(Brasaria_Entry_Model.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Brasaria_Entry_Model.getInstance().userInfo.setAndroidId(androidId);
        Logs.i("info", "setSensitivePhoneInfo " + Brasaria_Entry_Model.getInstance().userInfo);
    }

    private void sendInitRequest() {
        Brasaria_Init_Data.getInstance().initRequest(new Brasaria_Init_Data.Init_callback() {
            @Override
            public void InitSuccess(int initFlag) {
                Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no init data or no protocol URL, no page is shown: consent is
                        // settled at once and both privacy spreads report "1", unlike the page
                        // paths, which report "0", "3" or "2".
                        if (Brasaria_Entry_Model.getInstance().netInitData == null || Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl())) {
                            // settleConsent runs first, so any later setSensitivePhoneInfo call,
                            // such as the one at the end of the login timer, stores the
                            // ANDROID_ID.
                            settleConsent();
                            initThirdChannel();
                            // initFinished gets the init request's own flag; for example,
                            // InitSuccess(2) reports InitFinished "2" when a spreads callback is
                            // set.
                            initFinished(initFlag);
                            Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
                            if (Brasaria_Statics.mSpreadsCallBack != null) {
                                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "1");
                                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "1");
                                return;
                            }
                            return;
                        }
                        String protocolUrl = Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl();
                        Logs.i("info", "init success url = " + protocolUrl);
                        // Mode "0" opens the URL from the init data, while the failure path below
                        // passes "1" with the URL from the local config.
                        Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol(protocolUrl, "0", new Brasaria_Prompt_Entry.Prompt_Open_callback() {
                            /**
                             * The init's flag goes to initFinished. The callback's own flag only picks the spread code:
                             * 0 reports "0", anything else reports "3".
                             */
                            @Override
                            public void OpenSuccess(int flag) {
                                settleConsent();
                                initThirdChannel();
                                initFinished(initFlag);
                                Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
                                if (flag == 0) {
                                    if (Brasaria_Statics.mSpreadsCallBack != null) {
                                        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
                                        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "0");
                                    }
                                } else if (Brasaria_Statics.mSpreadsCallBack != null) {
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "3");
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "3");
                                }
                            }

                            /**
                             * On failure, channels are not initialised and no consent is sent. Only initFinished runs, and
                             * both spreads report "2".
                             */
                            @Override
                            public void OpenFail(int flag) {
                                // consentSettled stays false here, so setSensitivePhoneInfo keeps
                                // returning early until a later init settles consent.
                                initFinished(initFlag);
                                if (Brasaria_Statics.mSpreadsCallBack != null) {
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "2");
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "2");
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void InitFail(int code) {
                Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no init data, the privacy URL falls back to the protocolUrl key of
                        // the local config.
                        String urlStr = Brasaria_Statics.get_cfg_value("protocolUrl");
                        Logs.i("info", "init fail url = " + urlStr);
                        Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol(urlStr, "1", new Brasaria_Prompt_Entry.Prompt_Open_callback() {
                            /**
                             * Unlike the init-success callback, this one never calls initFinished on success or on failure.
                             */
                            @Override
                            public void OpenSuccess(int flag) {
                                // The page's flag is ignored here: both privacy spreads report "0"
                                // whatever it answered, while the init-success path maps a
                                // non-zero flag to "3".
                                settleConsent();
                                initThirdChannel();
                                Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
                                if (Brasaria_Statics.mSpreadsCallBack != null) {
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "0");
                                }
                            }

                            @Override
                            public void OpenFail(int flag) {
                                // A refused page here leaves consent unset and sends no
                                // InitFinished, so after a failed init the game gets only the two
                                // "2" spreads.
                                if (Brasaria_Statics.mSpreadsCallBack != null) {
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "2");
                                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "2");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void settleConsent() {
        // A one-way switch with no path back to false, so once set it holds for the rest of the
        // process.
        consentSettled = true;
    }

    private void initFinished(int flag) {
        if (Brasaria_Statics.mSpreadsCallBack != null) {
            // Sent only when the game has registered mSpreadsCallBack; without it the init flag is
            // dropped and nothing is logged.
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("InitFinished", String.valueOf(flag));
        }
    }

    /**
     * The store answers 0 when paid, else its failure code, which goes to the game with the propId.
     */
    private void pay(String propId, String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String roleId, String serverId, String ExtendParams, String purchaseInfo, Brasaria_Statics.ChargingResult callBack) {
        Logs.i("info", "Brasaria_Pay " + propId + " " + propName + " x" + propCount);
        // Any non-zero code, such as 1, reaches the game unchanged as PaymentFail(1, "", "",
        // propId), and purchaseInfo is passed back only on success.
        int code = Brasaria_Store_Billing.purchase(propId, chargeCash, currencyType);
        if (code == 0) {
            callBack.Brasaria_PaymentSuccess(propId, purchaseInfo);
        } else {
            callBack.Brasaria_PaymentFail(code, "", "", propId);
        }
    }
}
