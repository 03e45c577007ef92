package brasaria.android.pay;

import brasaria.android.account.TW.Brasaria_Account_TW_Account;
import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;

class Brasaria_Entry$16 implements Runnable {
    final /* synthetic */ Brasaria_Entry this$0;

    Brasaria_Entry$16(Brasaria_Entry outer) {
        this.this$0 = outer;
    }

    /**
     * A user without a token binds an account first.
     */
    public void run() {
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())) {
            new Brasaria_Account_TW_BingDialog(Brasaria_Entry_Model.mActivity, new Brasaria_Entry$16$1(this)).show();
        } else {
            Brasaria_Account_TW_Account.UserCenter();
        }
    }
}
