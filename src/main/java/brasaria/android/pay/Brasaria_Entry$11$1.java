package brasaria.android.pay;

import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;

class Brasaria_Entry$11$1 implements Brasaria_Account_TW_BingDialog.Binding_callback {
    final /* synthetic */ Brasaria_Entry$11 this$1;

    Brasaria_Entry$11$1(Brasaria_Entry$11 outer) {
        this.this$1 = outer;
    }

    /**
     * Flag 3 resumes the purchase on the UI thread and reports bind success. Flag 1 reports
     * cancel, and any other flag reports fail with code 0.
     */
    public void callback(int flag) {
        if (flag == 3) {
            Brasaria_Entry_Model.mActivity.runOnUiThread(new Brasaria_Entry$11$1$1(this));
            if (Brasaria_Statics.mAccountBindListener != null) {
                Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), Brasaria_Entry_Model.getInstance().userInfo.toString());
            }
        } else {
            if (flag == 1) {
                if (Brasaria_Statics.mAccountBindListener != null) {
                    Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindCancel();
                }
            } else if (Brasaria_Statics.mAccountBindListener != null) {
                Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
            }
            // Every flag other than 3, cancel included, also reports payment failure 103 for the
            // captured propId.
            Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(103, "", "", this.this$1.val$propId);
        }
    }
}
