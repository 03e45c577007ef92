package brasaria.android.pay;

import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;

class Brasaria_Entry$18$2$1 implements Brasaria_Prompt_Entry.Prompt_Open_callback {
    final /* synthetic */ Brasaria_Entry$18$2 this$2;

    Brasaria_Entry$18$2$1(Brasaria_Entry$18$2 outer) {
        this.this$2 = outer;
    }

    /**
     * Unlike the init-success callback, this one never calls access$1000 on success or on failure.
     */
    public void OpenSuccess(int flag) {
        Brasaria_Entry.access$1100(this.this$2.this$1.this$0);
        this.this$2.this$1.this$0.initThirdChannel();
        Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
        if (Brasaria_Statics.mSpreadsCallBack != null) {
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "0");
        }
    }

    /**
     * Failure reports code 2 without initialising channels or sending consent.
     */
    public void OpenFail(int flag) {
        if (Brasaria_Statics.mSpreadsCallBack != null) {
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "2");
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "2");
        }
    }
}
