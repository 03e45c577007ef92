package brasaria.android.pay;

import brasaria.android.account.TW.Brasaria_Account_TW_Account;
import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;

class Brasaria_Entry$16$1 implements Brasaria_Account_TW_BingDialog.Binding_callback {
    final /* synthetic */ Brasaria_Entry$16 this$1;

    Brasaria_Entry$16$1(Brasaria_Entry$16 outer) {
        this.this$1 = outer;
    }

    /**
     * Flag 3 opens the user center and then reports bind success. Any other flag, 1 included,
     * reports fail with code 0 and no payment failure.
     */
    public void callback(int flag) {
        if (3 == flag) {
            Brasaria_Account_TW_Account.UserCenter();
            if (Brasaria_Statics.mAccountBindListener != null) {
                Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), Brasaria_Entry_Model.getInstance().userInfo.toString());
            }
        } else if (Brasaria_Statics.mAccountBindListener != null) {
            Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
        }
    }
}
