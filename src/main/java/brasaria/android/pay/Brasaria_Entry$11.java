package brasaria.android.pay;

import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;

class Brasaria_Entry$11 implements Runnable {
    final /* synthetic */ Brasaria_Entry this$0;
    final /* synthetic */ String val$propId;
    final /* synthetic */ String val$chargeCash;
    final /* synthetic */ String val$currencyType;
    final /* synthetic */ String val$propName;
    final /* synthetic */ String val$propCount;
    final /* synthetic */ String val$propDes;
    final /* synthetic */ String val$Gameurl;
    final /* synthetic */ String val$ExtendParams;
    final /* synthetic */ String val$purchaseInfo;
    final /* synthetic */ Brasaria_Statics.ChargingResult val$callBack;

    Brasaria_Entry$11(Brasaria_Entry outer, String propId, String chargeCash, String currencyType, String propName, String propCount, String propDes, String Gameurl, String ExtendParams, String purchaseInfo, Brasaria_Statics.ChargingResult callBack) {
        this.this$0 = outer;
        this.val$propId = propId;
        this.val$chargeCash = chargeCash;
        this.val$currencyType = currencyType;
        this.val$propName = propName;
        this.val$propCount = propCount;
        this.val$propDes = propDes;
        this.val$Gameurl = Gameurl;
        this.val$ExtendParams = ExtendParams;
        this.val$purchaseInfo = purchaseInfo;
        this.val$callBack = callBack;
    }

    /**
     * A user without a token binds an account first; the purchase goes on only once bound.
     */
    public void run() {
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())) {
            new Brasaria_Account_TW_BingDialog(Brasaria_Entry_Model.mActivity, new Brasaria_Entry$11$1(this)).show();
        } else {
            Brasaria_Entry_Model.mActivity.runOnUiThread(new Brasaria_Entry$11$2(this));
        }
    }
}
